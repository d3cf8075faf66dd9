/*
 * Stand-in for the parking web service, which can't be had here. One JDK-only program:
 *   java stubs/ParkingServer.java stubs/data.txt [port]
 * It reads the rates, vehicles, passes, other charges and devices from the data file, keeps them
 * in memory and answers every WebService.asmx method that the app calls from them and the request
 * (checkouts change them). It also serves the logo (stubs/logo.png) and stands in for the boom
 * barrier: each GET of /barrier is answered and printed on its output.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ParkingServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    // as the app's date picker writes them (BreifReportFragment.monthArray)
    static final List<String> MONTHS = Arrays.asList("jan", "feb", "mar", "april", "may", "june", "july", "aug", "sep", "oct", "nov", "dec");

    static final Map<String, Integer> rates = new HashMap<>();
    static final Map<String, String[]> vehicles = new LinkedHashMap<>(); // id, barcode, no, type, in, out, amount
    static final Map<String, String[]> passes = new LinkedHashMap<>(); // id, pass no, name, mobile, no, type, from, to, renew
    static final List<String[]> charges = new ArrayList<>(); // date, time, description, amount
    static final Map<String, String[]> devices = new HashMap<>(); // mac, operator, mode, barrier url, print count
    static Path logo;

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String[] rest = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "rate": rates.put(f[1], Integer.parseInt(f[2])); break;
                case "parking": vehicles.put(f[1], rest); break;
                case "pass": passes.put(f[1], rest); break;
                case "charge": charges.add(rest); break;
                case "device": devices.put(f[1], rest); break;
                default: throw new IllegalArgumentException("unknown record: " + line);
            }
        }
        logo = Path.of(args[0]).resolveSibling("logo.png");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ParkingServer::handle);
        server.start();
        System.out.println("listening on http://localhost:" + port + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] body;
        String type = "application/json";
        if (path.equals("/logo.png")) {
            body = Files.readAllBytes(logo);
            type = "image/png";
        } else if (path.startsWith("/barrier")) {
            System.out.println("barrier opened: " + exchange.getRequestURI());
            body = "OK".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.startsWith("/WebService.asmx/")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            List<Map<String, String>> rows = answer(path.substring("/WebService.asmx/".length()), q, "http://" + host + "/logo.png");
            if (rows == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = json(rows).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The method's rows; [] for an unknown id or a record that can't be used; null for no such method. */
    static List<Map<String, String>> answer(String method, Map<String, String> q, String logoUrl) {
        List<Map<String, String>> rows = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        switch (method) {
            case "getDeviceSetting": {
                String[] d = devices.get(q.getOrDefault("mac_address", ""));
                if (d != null) rows.add(row("operator_id", d[1], "parking_mode", d[2], "boom_barrier_url", d[3]));
                return rows;
            }
            case "getParkingDetail": {
                String no = q.getOrDefault("vehicleNo", "").toLowerCase();
                String barcode = q.getOrDefault("barcode", "");
                for (String[] v : vehicles.values()) {
                    if (v[5].isEmpty() && v[2].toLowerCase().contains(no) && (barcode.isEmpty() || v[1].equals(barcode))) {
                        Duration stay = stay(v, now);
                        rows.add(row("vehicleNo", v[2], "parkingId", v[0], "barcode", v[1], "inTime", v[4], "outTime", "",
                                "vehicleType", v[3], "amount", "" + amount(v[3], stay), "parkingTime", hours(stay), "isOptionalOut", "False"));
                    }
                }
                return rows;
            }
            case "getParkingOutDetail": {
                String[] v = vehicles.get(q.getOrDefault("parkingId", ""));
                if (v != null && v[5].isEmpty()) {
                    Duration stay = stay(v, now);
                    rows.add(row("amount", "" + amount(v[3], stay), "parkingTime", hours(stay)));
                }
                return rows;
            }
            case "OutParking": {
                String[] v = vehicles.get(q.getOrDefault("parkingId", ""));
                String[] d = devices.get(q.getOrDefault("mac_address", ""));
                if (v == null || d == null || !v[5].isEmpty()) return rows;
                Duration stay = stay(v, now);
                v[5] = now.format(TIME);
                v[6] = "" + amount(v[3], stay);
                rows.add(row("txt1", "PARKING OUT SLIP\nOperator " + d[1],
                        "txt2", "Vehicle No: " + v[2] + "\nType: " + v[3] + "\nIn: " + v[4] + "\nOut: " + v[5]
                                + "\nParking Time: " + hours(stay) + "\nAmount: " + v[6],
                        "logo", logoUrl, "printCount", d[4]));
                return rows;
            }
            case "getPassRenewDetail": {
                String no = q.getOrDefault("vehicleNo", "").toLowerCase();
                for (String[] p : passes.values()) {
                    if (p[4].toLowerCase().contains(no)) {
                        rows.add(row("passno", p[1], "fromDate", p[6], "id", p[0], "mobile", p[3], "name", p[2],
                                "renewDate", p[8], "toDate", p[7], "vehicleNo", p[4], "vehicleType", p[5], "img", ""));
                    }
                }
                return rows;
            }
            case "DuplicateMonthlyPassCardRenew": {
                String[] p = passes.get(q.getOrDefault("id", ""));
                if (p != null) {
                    rows.add(row("txt1", "MONTHLY PASS (DUPLICATE)\n" + p[1],
                            "txt2", "Name: " + p[2] + "\nMobile: " + p[3] + "\nVehicle No: " + p[4] + "\nType: " + p[5]
                                    + "\nValid: " + p[6] + " to " + p[7] + "\nRenewed: " + p[8],
                            "logo", logoUrl));
                }
                return rows;
            }
            case "BreifReport":
            case "ReportOtherCharges": {
                LocalDateTime[] span = span(q);
                if (span == null) return rows;
                String type = method.equals("ReportOtherCharges") ? "OTHER CHARGES" : q.getOrDefault("report_type", "");
                StringBuilder list = new StringBuilder();
                Map<String, Integer> count = new TreeMap<>();
                int total = 0;
                if (type.equals("OTHER CHARGES")) {
                    for (String[] c : charges) {
                        if (within(LocalDateTime.parse(c[0] + " " + c[1], TIME), span)) {
                            list.append(c[1]).append(' ').append(c[2]).append(' ').append(c[3]).append('\n');
                            total += Integer.parseInt(c[3]);
                        }
                    }
                } else if (type.equals("IN REPORT") || type.equals("OUT REPORT")) {
                    boolean out = type.equals("OUT REPORT");
                    for (String[] v : vehicles.values()) {
                        String time = out ? v[5] : v[4];
                        if (time.isEmpty() || !within(LocalDateTime.parse(time, TIME), span)) continue;
                        list.append(v[2]).append(' ').append(v[3]).append(' ').append(time.substring(11));
                        if (out) {
                            list.append(' ').append(v[6]);
                            total += Integer.parseInt(v[6]);
                        }
                        list.append('\n');
                        count.merge(v[3], 1, Integer::sum);
                    }
                } else {
                    return rows;
                }
                StringBuilder summary = byType(count);
                summary.append(type.equals("IN REPORT") ? "Total: " + count.values().stream().mapToInt(i -> i).sum() : "Total Amount: " + total);
                rows.add(row("txt1", type + "\n" + q.get("date") + " " + q.getOrDefault("start_time", "") + "-" + q.getOrDefault("end_time", ""),
                        "txt2", list.toString(), "txt3", summary.toString(), "logo", logoUrl));
                return rows;
            }
            case "PendingReport":
            case "PendingReportBreif": {
                boolean brief = method.equals("PendingReportBreif");
                StringBuilder list = new StringBuilder();
                Map<String, Integer> count = new TreeMap<>();
                for (String[] v : vehicles.values()) {
                    if (!v[5].isEmpty()) continue;
                    list.append(v[2]).append(' ').append(v[3]).append(' ').append(v[4]).append('\n');
                    count.merge(v[3], 1, Integer::sum);
                }
                rows.add(row("txt1", brief ? "PENDING REPORT (BRIEF)" : "PENDING REPORT",
                        "txt2", brief ? byType(count).toString() : list.toString(),
                        "txt3", "Total: " + count.values().stream().mapToInt(i -> i).sum(), "logo", logoUrl));
                return rows;
            }
            default:
                return null;
        }
    }

    /** How long the vehicle has stood since it came in. */
    static Duration stay(String[] vehicle, LocalDateTime now) {
        return Duration.between(LocalDateTime.parse(vehicle[4], TIME), now);
    }

    /** A line a vehicle type: "Car: 2". */
    static StringBuilder byType(Map<String, Integer> count) {
        StringBuilder lines = new StringBuilder();
        count.forEach((t, n) -> lines.append(t).append(": ").append(n).append('\n'));
        return lines;
    }

    /** The type's hourly rate times each started hour (the first hour at least). */
    static int amount(String type, Duration stay) {
        return rates.getOrDefault(type, 0) * (int) Math.max(1, (stay.toMinutes() + 59) / 60);
    }

    static String hours(Duration stay) {
        return String.format("%d:%02d", stay.toHours(), stay.toMinutesPart());
    }

    /** The report's date ("5 mar 2026") from start to end time ("9:5"), or the whole day; null when they don't parse. */
    static LocalDateTime[] span(Map<String, String> q) {
        try {
            String[] d = q.getOrDefault("date", "").trim().split(" ");
            LocalDate date = LocalDate.of(Integer.parseInt(d[2]), MONTHS.indexOf(d[1]) + 1, Integer.parseInt(d[0]));
            String start = q.getOrDefault("start_time", ""), end = q.getOrDefault("end_time", "");
            if (start.isEmpty() || end.isEmpty()) return new LocalDateTime[]{date.atStartOfDay(), date.atTime(23, 59)};
            return new LocalDateTime[]{date.atTime(clock(start)), date.atTime(clock(end))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalTime clock(String time) {
        String[] t = time.split(":");
        return LocalTime.of(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
    }

    static boolean within(LocalDateTime time, LocalDateTime[] span) {
        return !time.isBefore(span[0]) && !time.isAfter(span[1]);
    }

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put(keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    static String json(List<Map<String, String>> rows) {
        StringBuilder s = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            s.append(s.length() > 1 ? ",{" : "{");
            String sep = "";
            for (Map.Entry<String, String> e : row.entrySet()) {
                s.append(sep).append(quote(e.getKey())).append(':').append(quote(e.getValue()));
                sep = ",";
            }
            s.append('}');
        }
        return s.append(']').toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
