/*
 * Holds two groups of string constants: screen labels in Tracking and event action names in
 * Action. Code reads them statically; there are no methods, no instance state, and nothing here
 * sends data itself.
 */
package com.taltelin.hohoapp.utility;

/**
 * The class has only nested holders and keeps Java's default public constructor, so it can be
 * instantiated, but an instance carries nothing.
 */
public class GoogleAnalyticsTags {

    /**
     * Every value is a readable label ending in " Screen". The fields are static but not final, so
     * an assignment anywhere replaces the label for every later reader in the process.
     */
    public static final class Tracking{
        /**
         * Labels are matched as plain text, so two constants with the same text could not be told
         * apart. The 34 values here are all distinct, for example "Map Online Screen", "Map
         * Offline Screen" and "Map Screen".
         */
        public static String HOMESCREEN = "Home Screen";
        public static String SPLASHSCREEN = "Splash Screen";
        public static String LOGIN = "Log In Screen";
        public static String REGISTER = "Register Screen";
        public static String GUESTLOGIN = "Guest Login Screen";
        public static String WAHTSONNOW = "Waht's on Now Screen";
        public static String COACHTOURS = "Coach Tours Screen";
        public static String RAILTOURS = "Rail Tours Screen";
        public static String WALKINGTOURS = "Walking Tours Screen";
        public static String TOURDETAILS = "Tour Details Screen";
        public static String WISHLIST = "Wish List Screen";
        public static String SHOPINGCART = "Shoping Cart Screen";
        public static String SEARCH = "Search Screen";
        public static String MYPURCHASE = "My Purchase Screen";
        public static String MYPURCHASEDETAILS = "My Purchase Details Screen";
        public static String ADDTICKET = "Add Ticket Screen";
        public static String THANKYOU = "Thank You Screen";
        public static String CHANGEPASSWORD = "Change Password Screen";
        public static String FORGOTPASSWORD = "Forgot Password Screen";
        public static String ABOUTUS = "About Us Screen";
        public static String FEEDBACK = "Feedback Screen";
        public static String CONTACTUS = "Contact Us Screen";
        public static String FAQ = "FAQ Screen";
        public static String TERMSNCONDITIONSCREEN = "Terms and Condition Screen";
        public static String PRIVACYPOLICYSCREEN = "Privacy Policy Screen";
        public static String MAPONLINE = "Map Online Screen";
        public static String MAPOFFLINE = "Map Offline Screen";
        public static String ABOUTAPPVERSION = "About App Vesion Screen";
        public static String RESTAURANTSLISTING = "Restaurents Listing Screen";
        public static String ATTRACTIONLISTING = "Attraction Listing Screen";
        public static String SERVICEINFORMATION = "Service Information Screen";
        public static String TOPBUSTOURS = "Top Bus Tours Screen";
        public static String DIRECTIONS = "Directions Screen";
        public static String MAPSCREEN = "Map Screen";

    }

    /**
     * Action values are underscore-joined tokens with no spaces, so none can equal a Tracking
     * label. Like Tracking, the fields are static and non-final.
     */
    public static final class Action{
        public static String LOGINASGUESTACTION = "Login_As_Guest";
        public static String LOGINACTION = "Login";
        public static String REGISTERACTION = "Register";
        public static String SEARCHACTION = "Search";
        public static String VIEWDETAILSACTION = "View_Details";
        public static String BOOKNOWACTION = "Book_Now";
        /**
         * This field and the next three share a "_Map" suffix that their constant names lack.
         * Callers receive the value text, not the name.
         */
        public static String WISHLISTACTION = "Wishlist_Map";
        public static String ATTRACTIONACTION = "Attraction_Map";
        public static String RESTAURANTACTION = "Restaurant_Map";
        public static String PURCHASEACTION = "Purchase_Map";
        public static String DOWNLOADACTION = "Download_Audio";
        /**
         * Upgrade and rate actions come in Now/Later pairs, so the two answers to one prompt get
         * separate values.
         */
        public static String UPGRADENOWACTION = "Upgrade_Now";
        public static String UPGRADELATERACTION = "Upgrade_Later";
        public static String RATENOWACTION = "Rate_Now";
        public static String RATELATERACTION = "Rate_Later";
        public static String LAUNCHTOURACTION = "Launch_Tour";
        /**
         * DEBUGMODE and RECOVERMYPASSWORD are the only Action names without the ACTION suffix.
         * Their values still follow the same underscore form.
         */
        public static String DEBUGMODE = "Debug_Mode";
        public static String ADDTICKETACTION = "Add_Ticket";
        public static String BUSSTOPSFILTERACTION = "Bus_Stops_Filter";
        public static String WALKINGTOURFILTERACTION = "Walking_Tour_filter";
        public static String CHANGEPASSWORDACTION = "Change_Password";
        public static String CURRENTLOCATIONACTION = "Current_location";
        public static String RESETDIRECTIONACTION = "Reset_Direction";
        public static String RECOVERMYPASSWORD = "Recover_My_Password";
    }
}
