// Part of the stand-in courier web service (see CourierService): the records it answers from,
// loaded from a data file of named tables, and the rows the app saves while it runs.
package courierservice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The data file holds tables: a line "[name]" starts one, the next line names its columns, and each
 * later line until a blank one is a row; fields are separated by "|", and "#" starts a comment line.
 */
public class CourierData {
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final Map<String, List<String>> columns = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    public static CourierData load(Path file) throws IOException {
        CourierData data = new CourierData();
        String table = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) continue;
            if (line.isBlank()) {
                table = null;
            } else if (line.startsWith("[")) {
                table = line.substring(1, line.indexOf(']'));
                data.tables.put(table, new ArrayList<>());
            } else if (!data.columns.containsKey(table)) {
                data.columns.put(table, List.of(line.split("\\|", -1)));
            } else {
                data.add(table, line.split("\\|", -1));
            }
        }
        return data;
    }

    /** Adds a row to a table, its values in the table's column order. */
    public Map<String, String> add(String table, String... values) {
        List<String> names = columns.get(table);
        if (names == null || names.size() != values.length) {
            throw new IllegalArgumentException("Row of " + values.length + " values for table " + table);
        }
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) row.put(names.get(i), values[i].trim());
        tables.get(table).add(row);
        return row;
    }

    public List<Map<String, String>> rows(String table) {
        List<Map<String, String>> rows = tables.get(table);
        if (rows == null) throw new IllegalArgumentException("No table " + table);
        return rows;
    }

    public List<Map<String, String>> where(String table, Predicate<Map<String, String>> test) {
        return rows(table).stream().filter(test).collect(Collectors.toList());
    }

    public Optional<Map<String, String>> find(String table, String column, String value) {
        return rows(table).stream().filter(r -> r.get(column).equals(value)).findFirst();
    }

    public static LocalDate date(String text) {
        return LocalDate.parse(text.trim(), DATE);
    }

    /**
     * Joins fields with the separator. Java's split drops trailing empty fields, so a blank last
     * field is sent as a space.
     */
    public static String join(String separator, List<String> fields) {
        if (!fields.isEmpty() && fields.get(fields.size() - 1).isEmpty()) {
            fields = new ArrayList<>(fields);
            fields.set(fields.size() - 1, " ");
        }
        return String.join(separator, fields);
    }

    public static String fields(String... fields) {
        return join("|", List.of(fields));
    }

    /** A register's answer: the column titles, the rows joined with "~" and the grand total. */
    public static Map<String, String> register(String title, List<String> rows, String grandTotal) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("BrBookRegTitle", title);
        result.put("BrBookRegData", String.join("~", rows));
        result.put("BrBoookRegGrandTotal", grandTotal);
        return result;
    }

    /** A filter the screens leave unset: missing, blank, "0" (no account) or "Select One". */
    public static boolean unset(String value) {
        return value == null || value.isBlank() || value.equals("0") || value.equals("Select One");
    }

    /** Whether the dd/MM/yyyy date lies in the range; a blank or null end leaves that side open. */
    public static boolean inRange(String date, String from, String to) {
        LocalDate d = date(date);
        return (from == null || from.isBlank() || !d.isBefore(date(from))) && (to == null || to.isBlank() || !d.isAfter(date(to)));
    }

    public static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    public static String weight(double kg) {
        return String.format(java.util.Locale.ROOT, "%.3f", kg);
    }

    /** Orders document numbers as numbers where both are numeric, else as text. */
    public static int compareNo(String a, String b) {
        if (a.matches("\\d{1,18}") && b.matches("\\d{1,18}")) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return a.compareTo(b);
    }

    /**
     * One page of the rows, which are in ascending document order (key gives a row's number), as the
     * paged registers ask for it: with a blank action the first rows; with N the rows after the
     * cursor; with P the rows before it, nearest first.
     */
    public static List<Map<String, String>> page(List<Map<String, String>> rows, Function<Map<String, String>, String> key, int size,
                                                 String cursor, String action) {
        if ("N".equals(action)) {
            return rows.stream().filter(r -> compareNo(key.apply(r), cursor) > 0).limit(size).collect(Collectors.toList());
        }
        if ("P".equals(action)) {
            List<Map<String, String>> before = rows.stream().filter(r -> compareNo(key.apply(r), cursor) < 0).collect(Collectors.toList());
            java.util.Collections.reverse(before);
            return before.stream().limit(size).collect(Collectors.toList());
        }
        return rows.stream().limit(size).collect(Collectors.toList());
    }
}
