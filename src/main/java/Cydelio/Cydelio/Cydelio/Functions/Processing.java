/*
 * Date and setting helpers used by the update logic. Dates arrive as dash-separated strings whose
 * last two parts are read as month and day. These are checked against the current year, then
 * compared with today or turned into millisecond or day counts. functionIsEnable maps a function
 * name onto a setting node and accepts either a YAML boolean or the text "true" or "false".
 */
package Cydelio.Cydelio.Cydelio.Functions;

import Cydelio.Cydelio.Cydelio.Data.Values;
import Cydelio.Cydelio.Cydelio.Initialize;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

public class Processing {

    /**
     * Takes the last two dash-separated parts, so "2024-03-15" and "3-15" both give {3, 15}.
     * LocalDate.of is called only to reject impossible dates: "2-30" gives null, and so does
     * "2-29" outside a leap year.
     */
    public static int[] getUpdatedDate(String value) {
        try {
            String[] parts = value.split("-");
            int month = Integer.parseInt(parts[parts.length - 2]);
            int day = Integer.parseInt(parts[parts.length - 1]);

            int currentYear = LocalDate.now().getYear();
            LocalDate.of(currentYear, month, day);

            return new int[]{month, day};
        } catch (DateTimeException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return null;
        }
    }


    /**
     * Compares month and day only, so "2020-05-01" matches every 1 May.
     */
    public static boolean isCurrentDate(String value) {
        int[] dateParts = getUpdatedDate(value);

        if (dateParts == null)
            return false;

        int month = dateParts[0];
        int day = dateParts[1];

        LocalDate currentDate = LocalDate.now();

        return currentDate.getMonthValue() == month && currentDate.getDayOfMonth() == day;
    }

    // 将日期转换为数组并获取距离该日期的毫秒数
    public static long getTimeUntilDate(String value) {
        int[] dateParts = getUpdatedDate(value);

        if (dateParts == null)
            return -1;

        int month = dateParts[0];
        int day = dateParts[1];

        int currentYear = LocalDate.now().getYear();
        LocalDateTime targetDateTime = LocalDate.of(currentYear, month, day).atStartOfDay();
        LocalDateTime now = LocalDateTime.now();
        Duration duration = Duration.between(now, targetDateTime);

        return duration.toMillis();
    }

    // 将时间戳转换为数组
    public static int[] convertTimestampToIntArray(long timestamp) {
        // Uses the server's default time zone; the year is dropped from the result.
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
        int month = dateTime.getMonthValue();
        int day = dateTime.getDayOfMonth();
        int hour = dateTime.getHour();
        int minute = dateTime.getMinute();
        int second = dateTime.getSecond();

        return new int[]{month, day, hour, minute, second};
    }

    /**
     * For example, "plugin-update" reads "functions.plugin-update.enable". It returns null when
     * the node is missing or holds any other text, such as "yes" or "TRUE".
     */
    public static Boolean functionIsEnable(String function) {
        Object enable = Values.SettingValue.get("functions." + function + ".enable");
        if (enable instanceof Boolean)
            return (Boolean) enable;
        else if (enable instanceof String) {
            String string = (String) enable;
            if (string.equals("true")) {
                return true;
            } else if (string.equals("false")) {
                return false;
            } else
                return null;
        } else
            return null;
    }

    public static long calculateDaysUntilNextDate(String inputDate) {
        // The regex already needs exactly one dash between one- or two-digit numbers, so the later
        // length check cannot fail for input that passes here.
        if (!inputDate.matches("\\d{1,2}-\\d{1,2}")) {
            Initialize.sendNodeMessageConsole("global.update_-11");
            return -1;
        }
        String[] parts = inputDate.split("-");
        if (parts.length != 2) {
            Initialize.sendNodeMessageConsole("global.update_-11");
            return -1;
        }
        try {
            int month = Integer.parseInt(parts[0]);
            int day = Integer.parseInt(parts[1]);
            LocalDate today = LocalDate.now();
            LocalDate nextDate = LocalDate.of(today.getYear(), month, day);

            // A date earlier than today rolls into next year, and today itself gives 0. For
            // example, on 10 March, "3-15" gives 5 and "3-9" gives 364 or 365. Each rejection also
            // sends the "global.update_-11" language message to the console before returning -1.
            if (nextDate.isBefore(today)) {
                nextDate = nextDate.plusYears(1);
            }
            return ChronoUnit.DAYS.between(today, nextDate);
        } catch (NumberFormatException | DateTimeException e) {
            Initialize.sendNodeMessageConsole("global.update_-11");
            return -1;
        }
    }

}
