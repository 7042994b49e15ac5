/*
 * Checks the plugin's YAML file helpers, date helpers and feature switch by calling them directly,
 * with no server running. The YAML test works on a file in a JUnit temporary folder. The date test
 * builds its expected values from LocalDate.now(), so it holds on whatever day it runs. The switch
 * test writes into the static Values.SettingValue map before each call.
 */
package Cydelio.Cydelio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cydelio.Cydelio.Cydelio.Data.Values;
import Cydelio.Cydelio.Cydelio.Functions.Processing;
import Cydelio.Cydelio.Cydelio.Functions.YamlProcessing;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 17: the YAML and date helpers the plugin's jobs rest on.
 */
class HelpersTest {
    @Test
    void yamlGetIsSetAndSet(@TempDir Path dir) throws Exception {
        String file = dir.resolve("a.yml").toString();
        // Before the file exists, reads give null and false, and a set returns false without
        // creating the file.
        assertNull(YamlProcessing.YamlGetValue(file, "a"));
        assertFalse(YamlProcessing.YamlIsSet(file, "a"));
        assertFalse(YamlProcessing.YamlSet(file, "a", 1));
        assertFalse(Files.exists(Path.of(file)));

        Files.writeString(Path.of(file), "a:\n  b: x\n  list: [1, 2]\n");
        assertEquals("x", YamlProcessing.YamlGetValue(file, "a.b"));
        assertEquals(List.of(1, 2), YamlProcessing.YamlGetValue(file, "a.list"));
        // Walking past the string value stored at a.b gives null rather than an error.
        assertNull(YamlProcessing.YamlGetValue(file, "a.b.c"));
        // Setting a.c.d creates the missing c level; the later check on a.b shows existing keys
        // survive, and the non-ASCII value must survive the write and the re-read.
        assertTrue(YamlProcessing.YamlSet(file, "a.c.d", "新"));
        assertTrue(YamlProcessing.YamlIsSet(file, "a.c.d"));
        assertEquals("新", YamlProcessing.YamlGetValue(file, "a.c.d"));
        assertEquals("x", YamlProcessing.YamlGetValue(file, "a.b"));
    }

    @Test
    void dates() {
        LocalDate today = LocalDate.now();
        String todayMD = today.getMonthValue() + "-" + today.getDayOfMonth();
        LocalDate yesterday = today.minusDays(1);
        // Only month and day come back, so "2024-3-15" yields {3, 15}; a one-part string and
        // "13-1" both give null.
        assertArrayEquals(new int[]{3, 15}, Processing.getUpdatedDate("2024-3-15"));
        assertNull(Processing.getUpdatedDate("3"));
        assertNull(Processing.getUpdatedDate("13-1"));
        assertTrue(Processing.isCurrentDate(todayMD));
        assertFalse(Processing.isCurrentDate(yesterday.getMonthValue() + "-" + yesterday.getDayOfMonth()));
        assertEquals(0, Processing.calculateDaysUntilNextDate(todayMD));
        // Yesterday's month-day counts forward to next year, not back one day: on 3-15 the date
        // 3-14 counts to next year's 3-14, which is 365 or 366 days.
        assertEquals(ChronoUnit.DAYS.between(today, yesterday.plusYears(1)),
                Processing.calculateDaysUntilNextDate(yesterday.getMonthValue() + "-" + yesterday.getDayOfMonth()));
        // For today the result is at most zero, and an unparsable string gives -1.
        assertTrue(Processing.getTimeUntilDate(todayMD) <= 0);
        assertEquals(-1, Processing.getTimeUntilDate("x"));
        // Local midnight of today in the system zone converts to {month, day} followed by three
        // zeros.
        assertArrayEquals(new int[]{today.getMonthValue(), today.getDayOfMonth(), 0, 0, 0},
                Processing.convertTimestampToIntArray(today.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()));
    }

    @Test
    void functionIsEnableHasThreeStates() {
        // The switch reads functions.<name>.enable: Boolean true gives true and the string "false"
        // gives false. The upper-case string "TRUE" is not accepted and gives null, and a key that
        // is missing also gives null.
        Values.SettingValue.put("functions.f.enable", true);
        assertEquals(true, Processing.functionIsEnable("f"));
        Values.SettingValue.put("functions.f.enable", "false");
        assertEquals(false, Processing.functionIsEnable("f"));
        Values.SettingValue.put("functions.f.enable", "TRUE");
        assertNull(Processing.functionIsEnable("f"));
        assertNull(Processing.functionIsEnable("none"));
    }
}
