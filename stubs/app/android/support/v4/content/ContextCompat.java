// Stand-in for the support library's ContextCompat (android.support.v4.content.ContextCompat):
// the served support-v4 r7 has no such class. Only getColor, read through the context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
	public static int getColor(Context context, int id) {
		// Unlike the support library, there is no fallback below API 23.
		return context.getColor(id);
	}
}
