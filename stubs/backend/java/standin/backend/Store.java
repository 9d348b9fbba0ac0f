/*
 * Part of the backend stand-in (see Backend): what the real backend keeps in its database, here in memory:
 * accounts (with consent, newsletter and wishlist), bookings, carts per device, feedback and registered
 * devices. Seeded from stubs/backend/data/accounts.json, dates counted from the day the server starts.
 * A booking comes from the web checkout and is unpaid: payment is billing, so nothing in the stand-in sets
 * Booking.paid; a test may set it by its own code, e.g. Backend.store.booking("TK-7001").paid = true.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class Store {

    public static final class Account {
        public final String id;
        public volatile String name;
        public final String email;
        public volatile String password;
        public volatile boolean consent;
        public volatile boolean newsletter;
        public volatile boolean passwordChangeRequired;
        /** When a password reset was last asked for (forgot password), or null. */
        public volatile LocalDateTime resetRequested;
        public final Set<String> wishlist = new CopyOnWriteArraySet<>();

        Account(String id, String name, String email, String password) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.password = password;
        }
    }

    public static final class Booking {
        public final String cartId;
        public final String cartMasterId;
        public final String ticketRef;
        public final String productId;
        public final String email;
        public final String customerName;
        public final int pax;
        public final LocalDateTime tourDate;
        public final LocalDateTime validTill;
        public final LocalDateTime bookingDate;
        public final String currency;
        public final String transactionId;
        public final String bookingRefNo;
        /** The account the booking belongs to; empty for a guest booking not yet added to an account. */
        public volatile String userId;
        /** Set only by test code: the stand-in takes no payment. */
        public volatile boolean paid;

        Booking(String cartId, String cartMasterId, String ticketRef, String productId, String userId, String email,
                String customerName, int pax, LocalDateTime tourDate, LocalDateTime validTill,
                LocalDateTime bookingDate, String currency) {
            this.cartId = cartId;
            this.cartMasterId = cartMasterId;
            this.ticketRef = ticketRef;
            this.productId = productId;
            this.userId = userId == null ? "" : userId;
            this.email = email;
            this.customerName = customerName;
            this.pax = pax;
            this.tourDate = tourDate;
            this.validTill = validTill;
            this.bookingDate = bookingDate;
            this.currency = currency;
            this.transactionId = "TX" + cartId.substring(1);
            this.bookingRefNo = "BR" + cartId.substring(1);
        }
    }

    /** One line of a device's web cart. */
    static final class CartItem {
        final String productId;
        final LocalDate tourDate;
        final int pax;

        CartItem(String productId, LocalDate tourDate, int pax) {
            this.productId = productId;
            this.tourDate = tourDate;
            this.pax = pax;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final List<Booking> bookings = new CopyOnWriteArrayList<>();
    /** Web carts by device id (the app's Android id). */
    final Map<String, List<CartItem>> carts = new ConcurrentHashMap<>();
    final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    /** Registered devices by device token. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** When the server started; notification times are counted back from it. */
    final LocalDateTime started = LocalDateTime.now();
    private int lastAccount = 1000;
    private int lastCart = 7000;
    private int lastOrder = 7000;

    Store(Catalog catalog) {
        JsonObject seed = catalog.file("accounts.json");
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account(Backend.str(o, "id"), Backend.str(o, "name"), Backend.str(o, "email"),
                    Backend.str(o, "password"));
            a.consent = Backend.bool(o, "consent");
            a.newsletter = Backend.bool(o, "newsletter");
            a.passwordChangeRequired = Backend.bool(o, "passwordchangerequired");
            for (JsonElement id : o.getAsJsonArray("wishlist")) {
                a.wishlist.add(id.getAsString());
            }
            accounts.put(a.id, a);
            lastAccount = Math.max(lastAccount, Integer.parseInt(a.id));
        }
        LocalDate today = started.toLocalDate();
        for (JsonElement e : seed.getAsJsonArray("bookings")) {
            JsonObject o = e.getAsJsonObject();
            LocalDate tourDay = today.plusDays(o.get("tourday").getAsInt());
            Booking b = new Booking(Backend.str(o, "cartid"), Backend.str(o, "cartmasterid"), Backend.str(o, "ticketref"),
                    Backend.str(o, "productid"), Backend.str(o, "userid"), Backend.str(o, "email"),
                    Backend.str(o, "customername"), o.get("paxcount").getAsInt(), tourDay.atStartOfDay(),
                    tourDay.plusDays(o.get("validdays").getAsInt()).atTime(23, 59, 59),
                    today.plusDays(o.get("bookedday").getAsInt()).atTime(10, 30), Backend.str(o, "currency"));
            bookings.add(b);
            lastCart = Math.max(lastCart, Integer.parseInt(b.cartId.substring(1)));
            lastOrder = Math.max(lastOrder, Integer.parseInt(b.cartMasterId.substring(1)));
        }
    }

    public Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    public Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    /** The booking with this ticket reference (ignoring case), or null. */
    public Booking booking(String ticketRef) {
        for (Booking b : bookings) {
            if (b.ticketRef.equalsIgnoreCase(ticketRef)) {
                return b;
            }
        }
        return null;
    }

    List<Booking> bookingsOf(String userId) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings) {
            if (b.userId.equals(userId)) {
                list.add(b);
            }
        }
        return list;
    }

    synchronized Account addAccount(String name, String email, String password) {
        Account a = new Account(String.valueOf(++lastAccount), name, email, password);
        accounts.put(a.id, a);
        return a;
    }

    /** Turns a device's cart into unpaid bookings of one order for the account; returns the order id. */
    synchronized String checkout(Account account, String deviceId, String currency) {
        List<CartItem> cart = carts.remove(deviceId);
        if (cart == null || cart.isEmpty()) {
            return null;
        }
        String order = "M" + (++lastOrder);
        LocalDateTime now = LocalDateTime.now();
        for (CartItem item : cart) {
            int n = ++lastCart;
            bookings.add(new Booking("C" + n, order, "TK-" + n, item.productId, account.id, account.email, account.name,
                    item.pax, item.tourDate.atStartOfDay(), item.tourDate.plusDays(1).atTime(23, 59, 59), now, currency));
        }
        return order;
    }
}
