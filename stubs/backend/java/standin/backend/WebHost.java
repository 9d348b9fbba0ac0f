/*
 * Part of the backend stand-in (see Backend): the web host (URLs.LiveUrlDomain). Simple HTML pages for what
 * the app's WebViews open (product, cart, review order, checkout sign-in, secure payment, thank-you, error,
 * content pages) and the ticket PDF the app downloads itself (downloadticket.aspx). The shop keeps a cart per
 * device id and turns it into bookings at checkout; the payment step is billing and answers unpaid (the order
 * stays unpaid and the error page tells so), so tickets exist only for bookings a test has set paid.
 */
package standin.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.backend.Backend.esc;
import static standin.backend.Backend.html;
import static standin.backend.Backend.str;

final class WebHost {

    private final Store store;
    private final Catalog catalog;

    WebHost(Store store, Catalog catalog) {
        this.store = store;
        this.catalog = catalog;
    }

    Backend.Resp handle(Backend.Req r) {
        String path = r.path.substring("/web.tours.example/".length());
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("productdetails.aspx")) {
            return product(r, lower.startsWith("productdetails.aspx/") ? path.substring(20) : r.q("productid"));
        }
        if (lower.startsWith("restaurant/")) {
            return restaurant(path.substring(11));
        }
        switch (lower) {
            case "addtocart.aspx": return addToCart(r);
            case "revieworder.aspx": return reviewOrder(r);
            case "securepayment.aspx": return securePayment(r);
            case "signin.aspx": return signIn(r);
            case "pay.aspx": return Backend.redirect(catalog.base + "web.tours.example/errorpage.aspx?reason=unpaid&order=" + r.q("order"));
            case "thankyou.aspx": return thankYou(r.q("order"));
            case "errorpage.aspx": return html("Something went wrong", "unpaid".equals(r.q("reason"))
                    ? "<p>Payment was not completed. Order " + esc(r.q("order")) + " is kept, unpaid.</p>" : "<p>" + esc(r.q("reason")) + "</p>");
            case "cartactivity.aspx": return html("Launching your tour", "<p>Tour " + esc(r.q("productid")) + " on " + esc(r.q("tourdate")) + ".</p>");
            case "downloadticket.aspx": return ticket(r.q("cartid"), r.q("ticketref"));
            case "contentpopup.aspx": return page(r.q("pgcode"));
            default: return page(path);
        }
    }

    private Backend.Resp page(String name) {
        JsonObject page = name == null ? null : catalog.file("pages.json").getAsJsonObject(name);
        return page == null ? null : html(str(page, "title"), str(page, "body"));
    }

    private String link(String page, String text, String... query) {
        StringBuilder url = new StringBuilder(catalog.base).append("web.tours.example/").append(page);
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(query[i]).append('=').append(query[i + 1]);
            }
        }
        return "<a href=\"" + esc(url.toString()) + "\">" + esc(text) + "</a>";
    }

    private double unitPrice(JsonObject product) {
        return product.get(product.has("discountedprice") ? "discountedprice" : "price").getAsDouble();
    }

    private Backend.Resp product(Backend.Req r, String id) {
        JsonObject product = catalog.product(id);
        JsonObject place = catalog.place(id);
        String language = Catalog.language(r.q("language"));
        if (product == null && place == null) {
            return null;
        }
        String title = catalog.title(id, language);
        if (product == null) {
            return html(title, "<p>" + esc(str(place, "description")) + "</p><p>Tickets are sold on board.</p>");
        }
        String currency = catalog.currency(r.q("currency"));
        StringBuilder body = new StringBuilder("<img src=\"").append(esc(str(product, "image"))).append("\"/>")
                .append("<p>").append(currency).append(' ').append(catalog.money(unitPrice(product), currency))
                .append(" per person</p>");
        if (Backend.empty(r.q("deviceid"))) {
            body.append("<p>Open this page from the app to book.</p>");
        } else {
            body.append("<form action=\"").append(catalog.base).append("web.tours.example/addtocart.aspx\">")
                    .append(hidden("productid", id)).append(hidden("deviceid", r.q("deviceid")))
                    .append(hidden("userid", r.q("userid"))).append(hidden("currency", currency))
                    .append("<input name=\"tourdate\" value=\"").append(LocalDate.now()).append("\"/>")
                    .append("<input name=\"pax\" value=\"1\"/><button>Add to cart</button></form>");
        }
        return html(title, body.toString());
    }

    private static String hidden(String name, String value) {
        return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\"/>";
    }

    private Backend.Resp addToCart(Backend.Req r) {
        String device = r.q("deviceid");
        String id = r.q("productid");
        LocalDateTime day = r.q("tourdate") == null ? LocalDateTime.now() : Backend.parseTime(r.q("tourdate"));
        int pax;
        try {
            pax = r.q("pax") == null ? 1 : Integer.parseInt(r.q("pax"));
        } catch (NumberFormatException e) {
            pax = 0;
        }
        String problem = Backend.empty(device) ? "Open the shop from the app to book."
                : catalog.product(id) == null ? "This product is not sold here."
                : day == null || day.toLocalDate().isBefore(LocalDate.now()) ? "Please choose a tour date from today on."
                : pax < 1 || pax > 20 ? "Please book for 1 to 20 people." : null;
        if (problem != null) {
            return html("Something went wrong", "<p>" + esc(problem) + "</p>");
        }
        store.carts.computeIfAbsent(device, d -> new CopyOnWriteArrayList<>())
                .add(new Store.CartItem(id, day.toLocalDate(), pax));
        return Backend.redirect(catalog.base + "web.tours.example/revieworder.aspx?deviceid=" + device
                + (r.q("userid") == null ? "" : "&userid=" + r.q("userid")) + "&currency=" + catalog.currency(r.q("currency")));
    }

    private Backend.Resp reviewOrder(Backend.Req r) {
        List<Store.CartItem> cart = r.q("deviceid") == null ? null : store.carts.get(r.q("deviceid"));
        if (cart == null || cart.isEmpty()) {
            return html("Review order", "<p>Your cart is empty.</p>" + link("revieworder.aspx?openinapp=contishopping", "Continue shopping",
                    "deviceid", r.q("deviceid"), "userid", r.q("userid"), "currency", r.q("currency")));
        }
        String currency = catalog.currency(r.q("currency"));
        StringBuilder rows = new StringBuilder("<table>");
        double total = 0;
        for (Store.CartItem item : cart) {
            double gbp = unitPrice(catalog.product(item.productId)) * item.pax;
            total += gbp;
            rows.append("<tr><td>").append(esc(catalog.title(item.productId, "EN"))).append("</td><td>").append(item.tourDate)
                    .append("</td><td>").append(item.pax).append("</td><td>").append(catalog.money(gbp, currency)).append("</td></tr>");
        }
        rows.append("</table><p>Total ").append(currency).append(' ').append(catalog.money(total, currency)).append("</p>");
        return html("Review order", rows + link("securepayment.aspx", "Secure checkout", "deviceid", r.q("deviceid"),
                "userid", r.q("userid"), "currency", currency));
    }

    /** Checkout: the cart becomes one order of unpaid bookings, then the payment step. */
    private Backend.Resp securePayment(Backend.Req r) {
        Store.Account account = store.account(r.q("userid"));
        if (account == null) {
            return html("Sign in to pay", "<p>Please sign in or register to check out.</p><form action=\"" + catalog.base
                    + "web.tours.example/signin.aspx\">" + hidden("deviceid", r.q("deviceid")) + hidden("currency", r.q("currency"))
                    + "<input name=\"emailid\"/><input name=\"password\" type=\"password\"/><button>Sign in</button></form>"
                    + link("securepayment.aspx?openinapp=registeruser", "Register", "deviceid", r.q("deviceid"), "currency", r.q("currency")) + " "
                    + link("securepayment.aspx?openinapp=forgotpassword", "Forgot password", "deviceid", r.q("deviceid"), "currency", r.q("currency")));
        }
        String order = store.checkout(account, r.q("deviceid"), catalog.currency(r.q("currency")));
        if (order == null) {
            return html("Secure payment", "<p>Your cart is empty.</p>");
        }
        return html("Secure payment", "<p>Order " + order + " for " + esc(account.name) + " is waiting for payment.</p>"
                + link("pay.aspx", "Pay now", "order", order, "userid", account.id));
    }

    /** The checkout's sign-in: back to the secure payment page, which then names the account (emailid, userid). */
    private Backend.Resp signIn(Backend.Req r) {
        Store.Account account = store.accountByEmail(r.q("emailid"));
        if (account == null || !account.password.equals(r.q("password"))) {
            return html("Sign in to pay", "<p>The email address or password is incorrect.</p>");
        }
        return Backend.redirect(catalog.base + "web.tours.example/securepayment.aspx?deviceid=" + r.q("deviceid") + "&currency="
                + catalog.currency(r.q("currency")) + "&emailid=" + account.email + "&userid=" + account.id);
    }

    private Backend.Resp thankYou(String order) {
        List<Store.Booking> bookings = new ArrayList<>();
        for (Store.Booking b : store.bookings) {
            if (b.cartMasterId.equals(order)) {
                bookings.add(b);
            }
        }
        if (bookings.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (Store.Booking b : bookings) {
            body.append("<li>").append(esc(catalog.title(b.productId, "EN"))).append(", ").append(b.tourDate.toLocalDate()).append(": ");
            if (b.paid) {
                body.append(link("downloadticket.aspx", "Ticket " + b.ticketRef, "cartid", b.cartId, "ticketref", b.ticketRef))
                        .append(' ').append(link("cartactivity.aspx?doaction=launch", "Start tour", "productid", b.productId,
                                "tourdate", b.tourDate.toLocalDate().toString()));
            } else {
                body.append("awaiting payment");
            }
            body.append("</li>");
        }
        return html("Thank you", body.append("</ul>").toString());
    }

    private Backend.Resp restaurant(String id) {
        JsonObject place = catalog.place(id);
        if (place == null || !"restaurant".equals(str(place, "type"))) {
            return null;
        }
        return html(str(place, "title"), "<p>" + esc(str(place, "description")) + "</p><p>" + esc(str(place, "longdesc"))
                + "</p><p>Rating " + esc(str(place, "rating")) + " from " + esc(str(place, "review")) + " reviews.</p>");
    }

    /** The ticket of a paid booking, as a one-page PDF built from the booking. */
    private Backend.Resp ticket(String cartId, String ticketRef) {
        Store.Booking b = ticketRef == null ? null : store.booking(ticketRef);
        if (b == null || !b.cartId.equalsIgnoreCase(cartId) || !b.paid) {
            return null;
        }
        JsonObject product = catalog.product(b.productId);
        List<String> lines = new ArrayList<>();
        lines.add("Ticket reference: " + b.ticketRef);
        lines.add("Booking reference: " + b.bookingRefNo + "   Cart: " + b.cartId);
        lines.add("Customer: " + b.customerName + "   Passengers: " + b.pax);
        lines.add("Tour date: " + b.tourDate.toLocalDate() + "   Valid until: " + b.validTill.format(Backend.DATETIME));
        lines.add("Paid: " + catalog.currency(b.currency) + " "
                + catalog.money(product == null ? 0 : unitPrice(product) * b.pax, b.currency) + "   Booked: " + b.bookingDate.format(Backend.DATETIME));
        lines.add("Show this ticket to the driver or guide.");
        return new Backend.Resp(200, "application/pdf", pdf(catalog.title(b.productId, "EN"), lines));
    }

    /** A hand-written PDF 1.4 file: one A4 page, Helvetica, a title, a rule and the lines. */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("0.1 0.3 0.6 RG 2 w 56 765 m 539 765 l S\nBT /F1 20 Tf 56 780 Td (")
                .append(pdfText(title)).append(") Tj /F1 12 Tf 0 -44 Td");
        for (String line : lines) {
            text.append(" (").append(pdfText(line)).append(") Tj 0 -20 Td");
        }
        text.append(" ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /** A PDF string literal's text: Latin-1 only, backslash and parentheses escaped. */
    private static String pdfText(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') {
                out.append('\\').append(c);
            } else {
                out.append(c < 256 ? c : '?');
            }
        }
        return out.toString();
    }
}
