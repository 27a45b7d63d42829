/*
 * Checks the formatters behind displayed amounts and times against a fixed Chinese default locale.
 * The @Before hook saves the JVM's default locale and switches it to Locale.CHINA. The @After hook
 * puts the saved one back, so no other test class inherits the change. Every expected string below
 * assumes that locale, including the relative-time labels and the 24-hour date.
 */
package jobs;

import static org.junit.Assert.*;

import com.melvilia.gamesdk.util.MoneyFormatter;
import com.melvilia.gamesdk.util.MoneyUtils;
import com.melvilia.gamesdk.util.TimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The amounts and times the cashiers and the coupon list show. */
public class FormatRulesTest {
    /**
     * The default locale from before the test, written in playersLocale and read only by
     * restoreLocale.
     */
    private Locale before;

    @Before
    public void playersLocale() {
        before = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void fenAreShownAsYuanWithoutTrailingZeros() {
        // Amounts come in fen, a hundredth of a yuan, and trailing zeros are dropped. For example,
        // 1200 gives "12" and 150 gives "1.5", while 105 keeps its inner zero as "1.05".
        assertEquals("12", MoneyFormatter.formatFen(1200));
        assertEquals("1.5", MoneyFormatter.formatFen(150));
        assertEquals("1.05", MoneyFormatter.formatFen(105));
        assertEquals("19.99", MoneyFormatter.formatFen(1999));
        // Zero and negative amounts both come out as "0", so -500 is never shown as a negative
        // price.
        assertEquals("0", MoneyFormatter.formatFen(0));
        assertEquals("0", MoneyFormatter.formatFen(-500));
    }

    @Test
    public void badNumbersCountAsZero() {
        // Blanks around a double are tolerated, but text that is not a number and null both give
        // 0. parseInt accepts a sign but turns a decimal such as "6.5" into 0.
        assertEquals(2.5, MoneyUtils.parseDouble(" 2.5 "), 0);
        assertEquals(0, MoneyUtils.parseDouble("abc"), 0);
        assertEquals(0, MoneyUtils.parseDouble(null), 0);
        assertEquals(-6, MoneyUtils.parseInt("-6"));
        assertEquals(0, MoneyUtils.parseInt("6.5"));
        assertEquals(0, MoneyUtils.parseInt(null));
    }

    @Test
    public void timesAreShownRelativeAndOnA24HourClock() {
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        long day = 24 * 60 * minute;
        // A date 10 seconds in the future is shown as "1秒前" rather than as a future time. At 50
        // minutes the label rounds up to "1小时前", 30 hours reads "昨天", 60 days "2月前" and 400 days
        // "1年前".
        assertEquals("30秒前", TimeFormatter.formatRelativeTime(new Date(now - 30 * 1000L)));
        assertEquals("1秒前", TimeFormatter.formatRelativeTime(new Date(now + 10 * 1000L)));
        assertEquals("10分钟前", TimeFormatter.formatRelativeTime(new Date(now - 10 * minute)));
        assertEquals("1小时前", TimeFormatter.formatRelativeTime(new Date(now - 50 * minute)));
        assertEquals("5小时前", TimeFormatter.formatRelativeTime(new Date(now - 5 * 60 * minute)));
        assertEquals("昨天", TimeFormatter.formatRelativeTime(new Date(now - 30 * 60 * minute)));
        assertEquals("5天前", TimeFormatter.formatRelativeTime(new Date(now - 5 * day)));
        assertEquals("2月前", TimeFormatter.formatRelativeTime(new Date(now - 60 * day)));
        assertEquals("1年前", TimeFormatter.formatRelativeTime(new Date(now - 400 * day)));

        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the milliseconds from getInstance in place. The format stops at the
        // hour, so 15:20 on 5 March 2024 gives "2024年03月05日15点".
        c.set(2024, Calendar.MARCH, 5, 15, 20, 0);
        assertEquals("2024年03月05日15点", TimeFormatter.formatDateTime(c.getTimeInMillis()));
    }
}
