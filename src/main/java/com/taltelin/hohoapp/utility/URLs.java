/*
 * A central table of endpoint strings. Three base domains come from system properties, with
 * built-in defaults, and the other fields are built by appending paths to them. All fields are
 * static and non-final and are computed once at class initialization in textual order. The domain
 * fields must therefore stay above the fields that use them. Reassigning a domain later does not
 * change strings already built from it.
 */
package com.taltelin.hohoapp.utility;

public class URLs {

    public static String liveUserApiDomain = System.getProperty("hoho.userApiDomain", "https://userapi.tours.example/");
    public static String phpLiveApiDomain = System.getProperty("hoho.phpApiDomain", "https://data.tours.example/");
    public static String LiveUrlDomain = System.getProperty("hoho.webDomain", "https://web.tours.example/");

    public static String walkingRoutes = phpLiveApiDomain+"walkingroutes.php";
    public static String allRoutes = phpLiveApiDomain+"allroute.php";

    /**
     * These two name static .json files on the data domain rather than .php scripts.
     */
    public static String upgradeUrl = phpLiveApiDomain+"AppUpgrade.json";
    public static String upgradeDataUrl = phpLiveApiDomain+"AppConfiguration.json";
    public static String homeGuideUrl = phpLiveApiDomain+"homepageguide.php";
    public static String notificationListUrl = phpLiveApiDomain+"pushnotificationlist.php";
    public static String registerDevice = phpLiveApiDomain+"registerdevice.php";


    /**
     * User-API paths carry no file extension. Note that wishList and viewWishList hold the same
     * path.
     */
    public static String checkRegistration = liveUserApiDomain+"registration/checkregistrationdetails";
    public static String dataConsent = liveUserApiDomain+"StaticContent/getstaticcontentdetail";
    public static String updateConsent = liveUserApiDomain+"dataconsent/updatedataconsent";
    /**
     * dataconsenturl is built on the web domain, unlike the consent API fields next to it.
     */
    public static String dataconsenturl = LiveUrlDomain+"data-consent";
    public static String signUpUrl = liveUserApiDomain+"registration/validateregistrationdetails";
    public static String signInUrl = liveUserApiDomain+"signin/validatelogindetails";
    public static String addPurchasedProduct = liveUserApiDomain+"purchasedticket/addpurchasedticket";
    public static String forgotPassUrl = liveUserApiDomain+"forgotpassword/validateforgotpassworddetails";
    public static String changePassUrl = liveUserApiDomain +"changepassword/changepassworddetails";
    public static String buildMyTrip = liveUserApiDomain +"WishListAndBuildMyTrip/getallproductdetails";
    public static String wishList = liveUserApiDomain +"wishlist/viewwishlist";
    public static String addToWishList = liveUserApiDomain +"wishlist/addtowishlist";
    public static String removeFromWishList = liveUserApiDomain +"wishlist/removefromwishlist";
    public static String viewWishList = liveUserApiDomain +"wishlist/viewwishlist";
    public static String cartCountUrl = liveUserApiDomain+"CartCount/getcartcountdetails";
    public static String feedBackUrl = liveUserApiDomain+"Feedback/submitfeedbackdetails";


    public static String addPurchasedProductHelp = LiveUrlDomain+"ticket-reference-mapping-help";
    /**
     * These two already carry a query string, so any extra parameters must be joined with & rather
     * than ?.
     */
    public static String privacyPolicyUrl = LiveUrlDomain+"contentpopup.aspx?pgcode=PRVCY";
    public static String termsNConditionUrl = LiveUrlDomain+"contentpopup.aspx?pgcode=TRMSC";
    /**
     * Ends in ?, so query parameters are appended directly after it.
     */
    public static String downloadTicketUrl = LiveUrlDomain+"downloadticket.aspx?";
    public static String faqUrl = LiveUrlDomain+"faq.aspx";
    public static String contactUsUrl = LiveUrlDomain+"contactus.aspx";
    public static String aboutUsUrl = LiveUrlDomain+"about-us";
    public static String securePaymentUrl = LiveUrlDomain+"securepayment.aspx";
    public static String serviceInfoUrl = LiveUrlDomain+"service";
    public static String previousServiceInfoUrl = LiveUrlDomain+"PreviousServiceInfo";
    public static String reviewOrderUrl = LiveUrlDomain+"revieworder.aspx";
    public static String signOutUrl = LiveUrlDomain+"signout.aspx";


    /**
     * The six colour fields have no initializer and stay null until something assigns them.
     */
    public static String yellowUrl;
    public static String redUrl;
    public static String blueUrl;
    public static String orangeUrl;
    public static String lilacUrl;
    public static String yellowBUrl;

    public static String tourAttractionUrl = phpLiveApiDomain+"tourattractions.php";
    public static String allAttractionUrl = phpLiveApiDomain+"allattractions.php";
    public static String stopsUrl = phpLiveApiDomain+"allstops.php";
    public static String busdetailUrl = phpLiveApiDomain+"buses.php";
    public static String nearbyPlaceUrl = phpLiveApiDomain+"nearbyplaces.php";
    public static String allAudioGuides = phpLiveApiDomain+"allaudioguides.php";
    /**
     * Only this Google address has its own override property. googleViewTicketUrl is fixed and
     * ends in url=, so the target address is appended directly after it.
     */
    public static String googleDirectionUrl = System.getProperty("hoho.directionUrl", "https://maps.googleapis.com/maps/api/directions/");
    public static String googleViewTicketUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

}
