/*
 * Collects the app's shared string keys and fixed values in nested static holder classes: intent
 * extra names, general tags, notification and media keys, map marker drawables, screen codes,
 * preference keys, preference file names, SQLite file names and keys for user and localization
 * data. The class holds no logic; other code reads these fields by name, for example
 * CommonParamsUtil reads Prefrences.LANGUAGE, CURRENCY, USERID and OLDUSERID. Fields without final
 * are ordinary static fields read at run time, not compile-time constants, so any code can
 * reassign them for every reader. Several fields in different holders carry the same string, so a
 * key matches by value, not by holder.
 */
package com.taltelin.hohoapp.utility;

import android.support.annotation.DrawableRes;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.exploremap.generic.GenericLatLng;

/**
 * Constants are called from this class.
 */

public class ConstantUtil {
    /**
     * Extra names for Intents. The sender and the receiver must use the same field so that the key
     * strings match exactly.
     */
    public static final class INTENT {
        public static final String ADDPRODUCT = "addProduct";
        public static String BUYNOW = "buyNow";
        public static String BUYNOW_ID = "buyNowId";
        public static String FROMLOGIN = "fromLogin";
        public static final String TOURATTRACTION = "tourAttraction";
        public static final String TYPE = "type";
        public static final String EXPLOREMAP = "ExploreMap";
        public static String FROMADDTICKET = "fromAddTicket";
        public static final String EXPLOREMAPENTRY = "exploreMapEntry";
        public static final String DATACONSET = "dataconsent";
        public static final String LOGINRESPONSE = "loginresponse";
        public static String LANGUAGE_ENTITY = "language_entity";
        public static String DOWNLOAD_ENTITY = "download_entity";
        public static String LIST_DOWNLOAD_ENTITY_LIST = "list_download_entity_list";
        public static String AUDIO_ENTITY = "audio_entity";
        public static String AUDIO_ENTITY_IMAGE = "audio_entity_image";
        public static String AUDIO_ENTITY_TITLE = "audio_entity_title";
        public static String AUDIO_ENTITY_TOURID = "audio_entity_tourid";
        public static String FROM = "from";
        /**
         * AUDIO_POSITION is "position" and POSITION_AUDIO is "position_audio". These are two
         * different keys, so swapping the fields reads a different extra.
         */
        public static String AUDIO_POSITION = "position";
        public static String POSITION_AUDIO = "position_audio";
        public static String CUSTOMER = "customer";
        public static String TOUR_DATE = "tourDate";
        public static String EXTRA_ADD_TO_WISH_LIST_ID = "extra.add.to.wishlist.id";
        public static String EXTRA_ADD_TO_WISH_LIST_TYPE = "extra.add.to.wishlist.type";
        public static String EXTRA_OPEN_PAGE = "extra.open.page";
        public static String DOWNLOAD_ENTITY_SERVICE = "download_entity_service";
        public static String AUDIO_FILE = "audio_file";
        /**
         * Holds the same string as CONSTANT.REGISTERUSER, so a value stored under either field is
         * found under the other.
         */
        public static String REGISTERUSER = "registerUser";
        public static String URL = "url";
    }

    /**
     * Mixed tags: content type names, setting names, result codes, update kinds, notification
     * channel ids, media extras, category titles and marker drawables.
     */
    public static class CONSTANT {
        public static final String WALKING = "walking";
        public static final String TOUR = "tour";
        public static final String ROUTE = "route";
        public static final String ATTRACTION = "attraction";
        public static final String RESTAURANT = "restaurant";
        public static final String PURCHASE = "purchase";
        public static final String AUDIO_TRIGGER = "audio.trigger";
        /**
         * Keys compare by exact string, so changing this spelling stops matches with any data
         * keyed by the current text.
         */
        public static final String RADIOUS = "radious";
        public static final String PASSWORDPOLICY = "passwordpolicy";
        public static final String TIMEINTERVAL = "timeinterval";
        public static final String ALLROUTES = "allroutes";
        public static final String ALLATTRACTION = "allattraction";
        public static final String ALLSTOP = "allstop";
        public static final String ALLAUDIOS = "allaudios";
        public static final String WALKINGROUTES = "walkingroutes";
        public static final String BUS = "bus";
        public static final String INTERCHANGE = "interchange";
        public static final String TOURATTRACTION = "tourattraction";
        public static final String STOP = "stop";
        public static final String ZIPPASSWORD = "zippassword";
        public static final String WISH_LIST = "wishList";
        public static final String WALKING_TOUR = "walkingTour";
        public static final String INFO = "info";
        /**
         * ERROR and SUCCESS are upper case, and String.equals is case-sensitive, so "error" would
         * not match.
         */
        public static final String ERROR = "ERROR";
        public static final String SUCCESS = "SUCCESS";
        public static final String FORCE = "force";
        public static final String SOFT = "soft";
        public static final String WITHREGISTRATION = "WithRegistration";
        public static final String WITHLOGIN = "WithLogin";
        public static final String WITHOUTLOGIN = "WithoutLogin";
        /**
         * "on.debug.mode" is a different key from DEBUGMODE ("debugmode"), even though the names
         * look alike.
         */
        public static final String ON_DEBUG_MODE = "on.debug.mode";

        public static String REGISTERUSER = "registerUser";
        public static String FORGOT = "forgot";

        public static final String DEBUGMODE = "debugmode";

        //notification
        public static final String NOTIFICATION_CHANNEL_ID = "hoho_launched_notification_channel";
        public static final String NOTIFICATION_CHANNEL_ID_PDF_DOWNLOAD = "notification_channel_id_pdf_download";
        public static final String EXTRA_MEDIA_PATH_LIST = "extra.media.path.list";
        public static final String EXTRA_PLAY_NOW = "extra.play.now";
        public static final String EXTRA_PLAY_AFTER = "extra.play.after";
        public static final String EXTRA_PLAY_TYPE = "extra.play.type";
        public static final String LAUNCHED_TOUR_ID = "launched.tour.id";
        public static final String LAUNCHED_TOUR_LANGUAGE = "launched.tour.language";
        public static final String CURRENT_LOCATION = "current.location";
        /**
         * Broadcast filters match the action string exactly, so the sender and every receiver must
         * use this same field.
         */
        public static String LOCATION_INTENT = "com.cityswag.cityswag.intent.action.LOCATION";
        /**
         * Built once when CONSTANT is first loaded and shared by every reader. The field is not
         * final, so reassigning it changes it for all callers.
         */
        public static GenericLatLng LONDONLATLNG = new GenericLatLng(51.507351, -0.127758);
        /**
         * Not final, so code anywhere can change this value at run time for every reader.
         */
        public static double RADIUSLONDON = 325;
        /**
         * These category titles contain spaces and capitals, so comparisons need the exact text,
         * including case.
         */
        public static final String COACH_TOURS = "Coach Tours";
        public static final String RAIL_TOURS = "Rail Tours";
        public static final String FREE_WALKING_TOURS = "Free Walking Tours";
        public static final String OPEN_TOP_BUS_TOURS = "Open Top Bus Tours";


        /**
         * Points to the same drawable as MARKER_ICON_ATTRACTION, so riverboat and attraction
         * markers look the same.
         */
        public static final @DrawableRes int MARKER_ICON_RIVERBOAT = R.drawable.ic_marker_attraction;
        public static final @DrawableRes int MARKER_ICON_ATTRACTION = R.drawable.ic_marker_attraction;
        public static final @DrawableRes int MARKER_ICON_WISHLIST = R.drawable.ic_marker_wishlist;
        public static final @DrawableRes int MARKER_ICON_RESTAURANT = R.drawable.ic_marker_restaurant;
        public static final @DrawableRes int MARKER_ICON_PURCHASE = R.drawable.ic_marker_purchase;
        public static final @DrawableRes int MARKER_ICON_AUDIO_TRIGGER = R.drawable.pin_audio_trigger;
        /**
         * Attraction, wishlist, restaurant and purchase each have a _SELECTED and a _SEARCHED
         * drawable. Riverboat and audio trigger have only the plain one.
         */
        public static final @DrawableRes int MARKER_ICON_ATTRACTION_SELECTED = R.drawable.ic_marker_attraction_selected;
        public static final @DrawableRes int MARKER_ICON_WISHLIST_SELECTED = R.drawable.ic_marker_wishlist_selected;
        public static final @DrawableRes int MARKER_ICON_RESTAURANT_SELECTED = R.drawable.ic_marker_restaurant_selected;
        public static final @DrawableRes int MARKER_ICON_PURCHASE_SELECTED = R.drawable.ic_marker_purchase_selected;
        public static final @DrawableRes int MARKER_ICON_PURCHASE_SEARCHED = R.drawable.ic_marker_search_purchase;
        public static final @DrawableRes int MARKER_ICON_ATTRACTION_SEARCHED = R.drawable.ic_marker_search_attraction;
        public static final @DrawableRes int MARKER_ICON_WISHLIST_SEARCHED = R.drawable.ic_marker_search_favourite;
        public static final @DrawableRes int MARKER_ICON_RESTAURANT_SEARCHED = R.drawable.ic_marker_search_restaurant;

        /**
         * The key uses a hyphen, unlike the dotted keys above.
         */
        public static String AUDIOLANGUAGE = "audio-language";
    }

    /**
     * Short codes compared as exact upper-case strings.
     */
    public static final class SCREEN_CODE {
        public static final String WON = "WON";
        public static final String GAWT = "GAWT";
        public static final String ENYL = "ENYL";
        public static final String LYT = "LYT";
        public static final String CT = "CT";

        public static final String RT = "RT";
        public static final String ATTR = "ATTR";
        public static final String REST = "REST";
        public static final String HOHOT = "HOHOT";
    }

    /**
     * Keys for single preference entries. The store they are read from is chosen by the caller.
     */
    public static final class PREFERNCE_KEY {
        public static final String PUSH_ID = "pushId";
        public static final String APPUPGRADE = "app_upgrade";
        public static final String DOWNLOAD_COMPLETE = "download_complete";
        public static final String POLYLINE_OPTIONS = "polyline_options";
        public static final String MARKER_OPTIONS = "marker_options";
        public static final String FILTER_OPTIONS = "filter_options";
        public static final String DOWNLOAD_TASK_LIST = "download_task_list";
        public static final String NOTIFICATION_UPDATED_DATE = "notification.updated.date";
        public static final String ALLANGUAGEENTITYSIZE = "alLanguageEntitySize";
        public static final String LANGUAGEENTITY = "languageEntity";
    }

    public static final class PREFERNCE_FILE {
        public static final String MAP_PLOT_SETTING = "alSelected";

        public static final String ROUTE_SETTING = "alRouteSelected";
        public static final String WLKINGTOUR_SETTING = "alWalkingSelected";
    }

    /**
     * CommonParamsUtil.getDatabaseName uses the same file names as string literals and does not
     * read these fields, so renaming a file here alone does not change which database it picks.
     */
    public static class DatabaseName {
        public static String HOHO = "hoho.sqlite";

        public static String HOHOIT = "hohoit.sqlite";
        public static String HOHOFR = "hohofr.sqlite";
        public static String HOHOES = "hohoes.sqlite";
    }

    /**
     * Key names for user, rating, walkthrough, debug and localization preferences.
     */
    public static class Prefrences {
        public static String ADMIN = "admin";
        public static String USERFNAME = "userFname";
        public static String PREFTOURATTRACTION = "prefTourAttraction";
        public static String PREFALLATTRACTION = "prefAllAttraction";
        public static String PREFDIRECTION = "prefDirection";
        public static String ZIPPASSWORDDATA = "zipPasswordData";
        public static String RADIOUSDATA = "radiousData";
        public static String TIMEINTERVALDATA = "timeintervalData";
        public static String PASSWORDPOLICYDATA = "passwordpolicyData";
        public static String WALKTHROUGHMAP = "WalkThroughMap";
        public static String APPOPEN = "appOpen";
        public static String LAUNCH = "launch";
        public static String LOGINSTATUS = "loginStatus";
        public static String REGISTERUSERID = "registeruserid";
        public static String EMAIL = "email";
        public static String USERID = "userId";
        /**
         * PASSWORDPOLICY, ZIPPASSWORD, RADIOUS and TIMEINTERVAL repeat the strings of the matching
         * CONSTANT fields, so either holder addresses the same entry.
         */
        public static String PASSWORDPOLICY = "passwordpolicy";
        public static String ZIPPASSWORD = "zippassword";
        public static String DIRECTIONGUIDEMAP = "DirectionGuideMap";
        public static String UPGRADETOURATTRACTIONDAILY = "upgradeTourAttractionDaily";
        public static String UPGRADEHOMEGUIDEDAILY = "upgradeHomeGuideDaily";
        public static String RATENEVER = "rateNever";
        public static String RATED = "rated";
        public static String RATELATER = "rateLater";
        public static String SPWALKTHROUGH = "SPWalkThrough";
        public static String RADIOUS = "radious";
        public static String TIMEINTERVAL = "timeinterval";
        public static String TOGGLE = "toggle";
        public static String SPLOGIN = "SPLogin";
        public static String SPOLDUSER = "SPOldUser";
        public static String SCROLLTOPOSITIONM = "scrollToPositionm";
        public static String PREADDTOWISHLIST = "preAddToWishList";
        public static String ADDTOURATTRACTIONS = "addTourAttractions";
        public static String ISSIGNINALLDISPLAY = "issigninalldisplay";

        public static String LAST_RECORDED_VERSION_KEY = "last_recorded_app_version";

        /**
         * CommonParamsUtil.getLanguage reads this key and defaults to the device language in upper
         * case.
         */
        public static String LANGUAGE = "language";
        public static String CURRENCY = "currency";
        public static String DEBUGDATA = "debugData";
        /**
         * Same string as CONSTANT.DEBUGMODE.
         */
        public static String DEBUGMODE = "debugmode";
        public static String ISUPDATED = "isUpdated";
        public static String PREF = "pref";
        /**
         * PREFLANGUAGE is "prefAppConfigLanguage" while PREF_LOCALIZATION is "prefLanguage". These
         * are distinct keys despite the similar names.
         */
        public static String PREFLANGUAGE = "prefAppConfigLanguage";
        public static String OLDUSERID = "oldUserId";
        /**
         * These four codes are the only ones CommonParamsUtil.getLanguage accepts; any other falls
         * back to EN. For example, a stored "DE" returns "EN" and getDatabaseName then picks
         * hoho.sqlite.
         */
        public static String LANGUAGE_IT = "IT";
        public static String LANGUAGE_FR = "FR";
        public static String LANGUAGE_ES = "ES";
        public static String LANGUAGE_EN = "EN";
        public static String PREF_LOCALIZATION = "prefLanguage";


        /**
         * The only key in this holder that contains a dot.
         */
        public static String NOTIFICATION = "notification.pref";

    }
}
