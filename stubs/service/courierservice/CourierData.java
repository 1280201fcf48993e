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
}
