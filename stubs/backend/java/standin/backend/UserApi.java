/*
 * Part of the backend stand-in (see Backend): the user API host (URLs.liveUserApiDomain). Every answer is the
 * envelope the app's parsers read: {"requeststatus":{"status":"SUCCESS"|"ERROR","response":{"message"},
 * "error":{"errorcode","errormessage"}, ...}}. Only paid bookings count as purchases or tickets.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import static standin.backend.Backend.bool;
import static standin.backend.Backend.empty;
import static standin.backend.Backend.obj;
import static standin.backend.Backend.str;

final class UserApi {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private final Store store;
    private final Catalog catalog;

    UserApi(Store store, Catalog catalog) {
        this.store = store;
        this.catalog = catalog;
    }

    Backend.Resp handle(Backend.Req r) {
        JsonObject in = r.json();
        String language = Catalog.language(r.q("language"));
        JsonObject out;
        switch (r.path.substring("/userapi.tours.example/".length()).toLowerCase(Locale.ROOT)) {
            case "signin/validatelogindetails": out = signIn(in); break;
            case "registration/checkregistrationdetails": out = checkRegistration(in); break;
            case "staticcontent/getstaticcontentdetail": out = staticContent(); break;
            case "dataconsent/updatedataconsent": out = updateConsent(in); break;
            case "registration/validateregistrationdetails": out = register(in); break;
            case "purchasedticket/addpurchasedticket": out = addTicket(in); break;
            case "forgotpassword/validateforgotpassworddetails": out = forgotPassword(in); break;
            case "changepassword/changepassworddetails": out = changePassword(in); break;
            case "wishlistandbuildmytrip/getallproductdetails": out = purchases(in, language); break;
            case "wishlist/viewwishlist": out = viewWishlist(in, language); break;
            case "wishlist/addtowishlist": out = addToWishlist(in); break;
            case "wishlist/removefromwishlist": out = removeFromWishlist(in); break;
            case "cartcount/getcartcountdetails": out = cartCount(in); break;
            case "feedback/submitfeedbackdetails": out = feedback(in); break;
            default: return null;
        }
        return Backend.json(out);
    }

    static JsonObject success(String message) {
        return obj("requeststatus", obj("status", "SUCCESS", "response", obj("message", message)));
    }

    static JsonObject error(String code, String message) {
        return obj("requeststatus", obj("status", "ERROR", "error", obj("errorcode", code, "errormessage", message)));
    }

    private static JsonObject status(JsonObject envelope) {
        return envelope.getAsJsonObject("requeststatus");
    }

    private static boolean validEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** A paid booking whose reference is the given text, or null. */
    private Store.Booking ticket(String ticketRef) {
        Store.Booking b = empty(ticketRef) ? null : store.booking(ticketRef.trim());
        return b != null && b.paid ? b : null;
    }

    /** The account the request names by registeruserid (or, for change password, by email address). */
    private Store.Account account(JsonObject in) {
        Store.Account a = store.account(str(in, "registeruserid"));
        return a != null || empty(str(in, "emailaddress")) ? a : store.accountByEmail(str(in, "emailaddress"));
    }

    /**
     * The password, or the reference of a paid ticket booked with this email address (AddTicketActivity signs
     * in with it). A first ticket sign-in opens the account, which then still needs consent and a password.
     */
    private JsonObject signIn(JsonObject in) {
        String email = str(in, "emailaddress");
        String password = str(in, "password");
        if (empty(email) || empty(password)) {
            return error("SI400", "Please enter your email address and password.");
        }
        Store.Account a = store.accountByEmail(email);
        Store.Booking ticket = ticket(password);
        boolean byTicket = ticket != null && ticket.email.equalsIgnoreCase(email);
        if (a == null && !byTicket) {
            JsonObject out = error("SI404", "No account is registered with this email address.");
            status(out).addProperty("flagregister", "N");
            return out;
        }
        if (a == null) {
            a = store.addAccount(ticket.customerName, email.trim(), password);
            a.passwordChangeRequired = true;
        } else if (!a.password.equals(password) && !byTicket) {
            JsonObject out = error("SI401", "The email address or password is incorrect.");
            status(out).addProperty("flagregister", "Y");
            return out;
        }
        if (byTicket && ticket.userId.isEmpty()) {
            ticket.userId = a.id;
        }
        JsonObject out = success("Welcome, " + a.name + ".");
        JsonObject s = status(out);
        s.addProperty("flagregister", "Y");
        s.addProperty("registeruserid", a.id);
        s.addProperty("name", a.name);
        s.addProperty("isconsentgiven", a.consent);
        s.addProperty("isnewslettersubscribed", a.newsletter);
        s.addProperty("passwordchangerequired", a.passwordChangeRequired);
        return out;
    }

    /** The checks both registration calls make; null when the details may register. */
    private JsonObject registrationProblem(String name, String email, String password, String ticketRef, String travelDate) {
        if (empty(name)) {
            return error("RG400", "Please enter your name.");
        }
        if (!validEmail(email)) {
            return error("RG401", "Please enter a valid email address.");
        }
        if (!catalog.passwordAllowed(password)) {
            return error("RG402", str(catalog.staticContent(), "passwordpolicytext"));
        }
        if (!empty(ticketRef)) {
            Store.Booking b = ticket(ticketRef);
            LocalDateTime day = Backend.parseTime(travelDate);
            if (b == null || !b.userId.isEmpty()) {
                return error("RG404", "We could not find this ticket reference.");
            }
            if (day != null && !day.toLocalDate().equals(b.tourDate.toLocalDate())) {
                return error("RG405", "The travel date does not match this ticket.");
            }
        }
        return null;
    }

    private JsonObject checkRegistration(JsonObject in) {
        String email = str(in, "emailaddress");
        if (validEmail(email) && store.accountByEmail(email) != null) {
            return obj("requeststatus", obj("status", "SUCCESS", "response", obj(
                    "message", "An account with this email address already exists. Please sign in.",
                    "flagprocess", "N", "isconsentgiven", "false", "isnewslettersubscribed", "false")));
        }
        JsonObject problem = registrationProblem(str(in, "name"), email, str(in, "password"), str(in, "ticketref"),
                str(in, "traveldate"));
        if (problem != null) {
            return problem;
        }
        return obj("requeststatus", obj("status", "SUCCESS", "response", obj(
                "message", "You can register with these details.",
                "flagprocess", "Y", "isconsentgiven", "false", "isnewslettersubscribed", "false")));
    }

    private JsonObject staticContent() {
        JsonObject response = catalog.publicItem(catalog.staticContent(), "EN");
        return obj("requeststatus", obj("status", "SUCCESS", "response", response));
    }

    private JsonObject updateConsent(JsonObject in) {
        Store.Account a = store.account(str(in, "registeruserid"));
        if (a == null) {
            return error("DC404", "Please sign in again.");
        }
        a.consent = bool(in, "isconsentgiven");
        a.newsletter = bool(in, "isnewslettersubscribed");
        return success(a.consent ? "Thank you, your consent has been saved." : "Your consent has been withdrawn.");
    }

    /** The body RequestUtil.generateRegisterJsonRequest builds (every value a string, a missing one "null"). */
    private JsonObject register(JsonObject in) {
        String name = str(in, "name");
        String email = str(in, "emailaddress");
        String ticketRef = str(in, "ticketref");
        if (validEmail(email) && store.accountByEmail(email) != null) {
            return error("RG409", "An account with this email address already exists. Please sign in.");
        }
        if (!bool(in, "isconsentgiven")) {
            return error("RG403", "Please accept the data consent to register.");
        }
        JsonObject problem = registrationProblem(name, email, str(in, "password"), ticketRef, str(in, "traveldate"));
        if (problem != null) {
            return problem;
        }
        Store.Account a = store.addAccount(name.trim(), email.trim(), str(in, "password"));
        a.consent = true;
        a.newsletter = bool(in, "isnewslettersubscribed");
        Store.Booking b = ticket(ticketRef);
        if (b != null) {
            b.userId = a.id;
        }
        JsonObject out = success("Welcome, " + a.name + ". Your account has been created.");
        JsonObject s = status(out);
        s.addProperty("flagregister", "Y");
        s.addProperty("registeruserid", a.id);
        s.addProperty("name", a.name);
        if (b != null) {
            s.addProperty("purchasedticketid", b.ticketRef);
        }
        return out;
    }

    /** AddTicketActivity: a paid ticket, on its tour date, not yet in another account. */
    private JsonObject addTicket(JsonObject in) {
        Store.Account a = store.account(str(in, "registeruserid"));
        String ticketRef = str(in, "ticketref");
        if (a == null) {
            return error("PT401", "Please sign in to add a ticket.");
        }
        if (empty(ticketRef)) {
            return error("PT400", "Please enter your ticket reference.");
        }
        Store.Booking b = store.booking(ticketRef);
        if (b == null) {
            return error("PT404", "We could not find this ticket reference.");
        }
        if (!b.paid) {
            return error("PT402", "This booking has not been paid, so it has no ticket yet.");
        }
        LocalDateTime day = Backend.parseTime(str(in, "traveldate"));
        if (day == null || !day.toLocalDate().equals(b.tourDate.toLocalDate())) {
            return error("PT409", "The tour date does not match this ticket.");
        }
        if (!b.userId.isEmpty() && !b.userId.equals(a.id)) {
            return error("PT403", "This ticket is already in another account.");
        }
        boolean added = b.userId.isEmpty();
        b.userId = a.id;
        JsonObject out = success(added ? "Your ticket has been added to My Purchases." : "This ticket is already in My Purchases.");
        status(out).addProperty("purchasedticketid", b.ticketRef);
        return out;
    }

    private JsonObject forgotPassword(JsonObject in) {
        String email = str(in, "emailaddress");
        if (!validEmail(email)) {
            return error("FP400", "Please enter a valid email address.");
        }
        Store.Account a = store.accountByEmail(email);
        if (a == null) {
            return error("FP404", "No account is registered with this email address.");
        }
        a.resetRequested = LocalDateTime.now();
        return success("We have sent a link to reset your password to " + a.email + ".");
    }

    /** {registeruserid or emailaddress, oldpassword, newpassword}. */
    private JsonObject changePassword(JsonObject in) {
        Store.Account a = account(in);
        String oldPassword = str(in, "oldpassword");
        String newPassword = str(in, "newpassword");
        if (a == null) {
            return error("CP404", "Please sign in again.");
        }
        if (oldPassword == null || !oldPassword.equals(a.password)) {
            return error("CP401", "Your current password is incorrect.");
        }
        if (!catalog.passwordAllowed(newPassword)) {
            return error("CP402", str(catalog.staticContent(), "passwordpolicytext"));
        }
        if (newPassword.equals(oldPassword)) {
            return error("CP403", "Please choose a password different from the current one.");
        }
        a.password = newPassword;
        a.passwordChangeRequired = false;
        return success("Your password has been changed.");
    }

    private JsonObject wishItem(String productId, String language) {
        JsonObject product = catalog.product(productId);
        return obj("productid", productId, "code", product == null ? productId : str(product, "_code"),
                "name", catalog.title(productId, language));
    }

    /** The purchases (paid bookings only) and the wishlist of the user. */
    private JsonObject purchases(JsonObject in, String language) {
        Store.Account a = store.account(str(in, "registeruserid"));
        if (a == null) {
            return error("BT404", "Please sign in again.");
        }
        JsonArray products = new JsonArray();
        for (Store.Booking b : store.bookingsOf(a.id)) {
            if (b.paid) {
                products.add(purchase(b, a, language));
            }
        }
        JsonArray wishes = new JsonArray();
        for (String id : a.wishlist) {
            wishes.add(wishItem(id, language));
        }
        JsonObject out = success("Purchases: " + products.size() + ", wishlist: " + wishes.size() + ".");
        status(out).add("buildmytripproducts", obj("product", products));
        status(out).add("wishlistproducts", obj("product", wishes));
        return out;
    }

    private JsonObject purchase(Store.Booking b, Store.Account a, String language) {
        JsonObject product = catalog.product(b.productId);
        double unit = product == null ? 0 : product.get(product.has("discountedprice") ? "discountedprice" : "price").getAsDouble();
        JsonObject p = obj("cartid", b.cartId, "ticketref", b.ticketRef, "tourdate", b.tourDate.format(Backend.DATETIME),
                "validtilldate", b.validTill.format(Backend.DATETIME), "cartmasterid", b.cartMasterId,
                "productid", b.productId, "code", product == null ? b.productId : str(product, "_code"),
                "name", catalog.title(b.productId, language), "paxcount", String.valueOf(b.pax),
                "customername", b.customerName, "transactionid", b.transactionId,
                "bookingdate", b.bookingDate.format(Backend.DATETIME), "amount", catalog.money(unit * b.pax, b.currency),
                "currencycode", catalog.currency(b.currency), "bookingrefno", b.bookingRefNo,
                "flagaddedtowishlist", a.wishlist.contains(b.productId) ? "Y" : "N");
        String upgrade = str(product, "_upgrade");
        if (upgrade != null && catalog.product(upgrade) != null) {
            JsonArray list = new JsonArray();
            list.add(obj("purchaseproductid", b.productId, "upgradeproductid", upgrade,
                    "purchaseproducturl", str(catalog.product(upgrade), "buynowurl")));
            p.add("upgradeproducts", obj("product", list));
        }
        if (product != null && product.has("_package")) {
            JsonArray list = new JsonArray();
            for (JsonElement id : product.getAsJsonArray("_package")) {
                list.add(obj("packageproductid", id.getAsString(), "packageproductname", catalog.title(id.getAsString(), language),
                        "flagaddedtowishlist", a.wishlist.contains(id.getAsString()) ? "Y" : "N"));
            }
            p.add("packageproducts", obj("product", list));
        }
        return p;
    }

    private JsonObject viewWishlist(JsonObject in, String language) {
        Store.Account a = store.account(str(in, "registeruserid"));
        if (a == null) {
            return error("WL401", "Please sign in to see your wishlist.");
        }
        JsonArray list = new JsonArray();
        for (String id : a.wishlist) {
            list.add(wishItem(id, language));
        }
        JsonObject out = success("Items in your wishlist: " + list.size() + ".");
        status(out).add("products", obj("product", list));
        return out;
    }

    private JsonObject addToWishlist(JsonObject in) {
        Store.Account a = store.account(str(in, "registeruserid"));
        String id = str(in, "productid");
        if (a == null) {
            return error("WL401", "Please sign in to use your wishlist.");
        }
        if (catalog.product(id) == null && catalog.place(id) == null) {
            return error("WL404", "This item is not available.");
        }
        if (!a.wishlist.add(id)) {
            return error("WL204", "This item is already in your wishlist.");
        }
        JsonObject out = success("Added to your wishlist.");
        status(out).addProperty("wishlistid", a.id + "-" + id);
        return out;
    }

    private JsonObject removeFromWishlist(JsonObject in) {
        Store.Account a = store.account(str(in, "registeruserid"));
        if (a == null) {
            return error("WL401", "Please sign in to use your wishlist.");
        }
        if (!a.wishlist.remove(str(in, "productid"))) {
            return error("WL205", "This item is not in your wishlist.");
        }
        return success("Removed from your wishlist.");
    }

    private JsonObject cartCount(JsonObject in) {
        String device = str(in, "deviceid");
        if (empty(device)) {
            return error("CC400", "No device given.");
        }
        List<Store.CartItem> cart = store.carts.get(device);
        int count = cart == null ? 0 : cart.size();
        JsonObject out = success(count == 0 ? "Your cart is empty." : "Items in your cart: " + count + ".");
        status(out).addProperty("cartcount", String.valueOf(count));
        return out;
    }

    /** The fields of model.FeedbackEntity: name, emailaddress (or email), category, message. */
    private JsonObject feedback(JsonObject in) {
        String name = str(in, "name");
        String email = str(in, "emailaddress") != null ? str(in, "emailaddress") : str(in, "email");
        if (empty(name)) {
            return error("FB400", "Please enter your name.");
        }
        if (!validEmail(email)) {
            return error("FB401", "Please enter a valid email address.");
        }
        if (empty(str(in, "category")) || empty(str(in, "message"))) {
            return error("FB402", "Please choose a category and write your message.");
        }
        JsonObject saved = in.deepCopy();
        saved.addProperty("received", LocalDateTime.now().format(Backend.DATETIME));
        store.feedback.add(saved);
        JsonObject out = success("Thank you for your feedback, " + name + ".");
        status(out).addProperty("name", name);
        return out;
    }
}
