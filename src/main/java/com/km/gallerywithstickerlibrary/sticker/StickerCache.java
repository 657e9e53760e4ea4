/*
 * Process-wide lists shared by both screens, so categories and sticker lists fetched once are
 * reused on later visits.
 */
package com.km.gallerywithstickerlibrary.sticker;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerCache {
    public static ArrayList<StickerCategory> categories = new ArrayList();
    public static ArrayList<HashMap<String, ArrayList<Sticker>>> stickersByFile = new ArrayList();
}
