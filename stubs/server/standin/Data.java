/*
 * Stands in for the servers' databases: plain text tables for the stand-in server.
 * Seed files: stubs/server/data/<table>.txt, first line the column names separated by '|', then one row a line.
 * A seed cell may hold {month+N:DD} (or month-N), a date relative to today: day DD of the month N months away,
 * written dd/MM/yyyy when the tables are loaded, so that "the last three months" always have data.
 * A run never writes the seed files: the working copy is target/standin-data/ (written at reset and on add).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Data {

	static final Path SEED = Paths.get("stubs", "server", "data");
	static final Path WORK = Paths.get(System.getProperty("standin.work", "target/standin-data"));
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final Pattern RELATIVE = Pattern.compile("\\{month([+-]\\d+):(\\d{1,2})\\}");

	private static final Map<String, List<String>> columns = new HashMap<String, List<String>>();
	private static final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	/** Every row of the table (copies). */
	public static synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			copy.add(new LinkedHashMap<String, String>(row));
		}
		return copy;
	}

	/** The first row whose column equals value, ignoring case; null if none. */
	public static synchronized Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> row : table(table)) {
			if (value != null && value.trim().equalsIgnoreCase(row.get(column))) {
				return new LinkedHashMap<String, String>(row);
			}
		}
		return null;
	}

	/** Appends a row (unknown columns dropped, missing ones empty) and writes the table's working copy. */
	public static synchronized void add(String table, Map<String, String> row) {
		Map<String, String> stored = new LinkedHashMap<String, String>();
		for (String column : columns.get(tableName(table))) {
			String value = row.get(column);
			stored.put(column, value == null ? "" : value.replaceAll("[|\r\n]", " "));
		}
		table(table).add(stored);
		write(tableName(table));
	}

	/** Reloads every table from the seed files and rewrites the working copy. */
	public static synchronized void reset() {
		columns.clear();
		tables.clear();
		try {
			Files.createDirectories(WORK);
			try (Stream<Path> seeds = Files.list(SEED)) {
				for (Path seed : (Iterable<Path>) seeds::iterator) {
					String file = seed.getFileName().toString();
					if (file.endsWith(".txt")) {
						load(file.substring(0, file.length() - 4), Files.readAllLines(seed, StandardCharsets.UTF_8));
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("stand-in data: " + e, e);
		}
		for (String table : tables.keySet()) {
			write(table);
		}
	}

	private static void load(String table, List<String> lines) {
		List<String> header = Arrays.asList(lines.get(0).trim().split("\\|", -1));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] cells = resolveDates(line).split("\\|", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.size(); i++) {
				row.put(header.get(i), i < cells.length ? cells[i].trim() : "");
			}
			rows.add(row);
		}
		columns.put(table, header);
		tables.put(table, rows);
	}

	private static String resolveDates(String line) {
		Matcher m = RELATIVE.matcher(line);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			LocalDate month = LocalDate.now().withDayOfMonth(1).plusMonths(Integer.parseInt(m.group(1)));
			int day = Math.min(Integer.parseInt(m.group(2)), month.lengthOfMonth());
			m.appendReplacement(sb, month.withDayOfMonth(day).format(DATE));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static void write(String table) {
		StringBuilder sb = new StringBuilder(String.join("|", columns.get(table))).append('\n');
		for (Map<String, String> row : tables.get(table)) {
			sb.append(String.join("|", row.values())).append('\n');
		}
		try {
			Files.write(WORK.resolve(table + ".txt"), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("stand-in data: " + e, e);
		}
	}

	private static String tableName(String table) {
		if (tables.isEmpty()) {
			reset();
		}
		if (!tables.containsKey(table)) {
			throw new IllegalArgumentException("stand-in data: no table " + table + " in " + SEED);
		}
		return table;
	}

	private static List<Map<String, String>> table(String table) {
		return tables.get(tableName(table));
	}
}
