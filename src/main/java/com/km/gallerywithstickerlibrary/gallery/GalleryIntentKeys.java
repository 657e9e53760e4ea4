/*
 * Names the extras that the gallery screens read from their starting intent; the sender puts
 * values under these same keys.
 */
package com.km.gallerywithstickerlibrary.gallery;

/**
 * Intent extra keys of the gallery screens.
 */
public final class GalleryIntentKeys {
    public static final String TITLE = "title";
    public static final String SHOW_WEB_SEARCH_TAB = "show_web_search_tab";
    public static final String SHOW_TOP_BACKGROUND_TAB = "show_top_background_tab";
    public static final String LANDSCAPE = "islandscape";
    public static final String SEARCH_ICON_RES = "search_icon_res";
    public static final String TAB_SELECTED_RES = "tab_selected_res";
    public static final String TOP_BACKGROUND_RES = "top_background_res";
    public static final String TOP_BACKGROUND_SELECTED_RES = "top_background_selected_res";
    public static final String MULTI_MODE = "multi_mode";
    public static final String MAX_COUNT = "max_count";
    public static final String MIN_COUNT = "min_count";
    public static final String HEADER_TEXT = "header_text";
    public static final String DONE_ICON_RES = "done_icon_res";

    /**
     * The private constructor stops instances, so only the static constants are used.
     */
    private GalleryIntentKeys() {
    }
}
