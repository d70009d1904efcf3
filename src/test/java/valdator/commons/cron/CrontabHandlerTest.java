/*
 * Tests CrontabHandler with real minute timing and with direct calls. It covers minute starts and
 * cancelling by removal, the per-second guard against a second start, registering and removing by
 * prefix, and jcrontab matching of lists, ranges and steps. The minute test can take about two
 * minutes.
 */
package valdator.commons.cron;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.jcrontab.data.CrontabEntryBean;
import org.jcrontab.data.CrontabParser;
import org.junit.jupiter.api.Test;

class CrontabHandlerTest {

	static class CountingTask extends CronBaseTask {
		/**
		 * Synchronized, since runs are added on Timer threads while the test reads them.
		 */
		final List<Long> runs = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void runTask() {
			runs.add(System.currentTimeMillis());
		}
	}

	/**
	 * Polls every 100 ms and returns at the deadline without failing.
	 */
	static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(100);
	}

	@Test
	void taskRunsEveryMatchingMinuteUntilRemoved() throws Exception {
		CountingTask kept = new CountingTask();
		CountingTask removed = new CountingTask();
		CrontabHandler.addCronTask("test.kept", "* * * * *", kept);
		CrontabHandler.addCronTask("test.removed", "* * * * *", removed);

		// Up to 65 s, so a full minute boundary passes even when the test starts just after one.
		waitFor(() -> kept.runs.size() >= 1, 65000);
		// Exactly one run: a minute's start does not repeat within that minute.
		assertEquals(1, kept.runs.size());
		// the next check, at most 30 s later, schedules the next minute; removing cancels it
		Thread.sleep(32000);
		CrontabHandler.removeCronTask("test.removed");
		int removedRuns = removed.runs.size();

		waitFor(() -> kept.runs.size() >= 2, 35000);
		// An extra 1.5 s lets a doubled start in the same minute show up before counting.
		Thread.sleep(1500);
		assertEquals(2, kept.runs.size());
		long gap = kept.runs.get(1) - kept.runs.get(0);
		// Consecutive starts lie one minute apart, within a second either way.
		assertTrue(gap > 59000 && gap < 61000, "gap " + gap);
		// No run after removal: the Timer already set for the next minute was cancelled.
		assertEquals(removedRuns, removed.runs.size());
		CrontabHandler.removeCronTask("test.kept");
	}

	@Test
	void checkInTheSecondOfAStartDoesNotStartItAgain() throws Exception {
		CountingTask task = new CountingTask();
		CrontabHandler.addCronTask("test.seconds", "* * * * *", task);
		// every second matches, so each check's look-ahead matches its own second first
		((CustomCrontabEntryBean) CrontabHandler.handler.crontabEntries.get("test.seconds")).getCrontabEntryBean().setSeconds("*");
		// a start as the task's Timer makes it, then a check in the same second
		task.run();
		// The run above ends in setScheduled(false), as a Timer start would. This check falls in
		// that same second, where isScheduled stays true, so it starts nothing.
		CrontabHandler.handler.run();
		Thread.sleep(300);
		CrontabHandler.removeCronTask("test.seconds");
		// Dividing each run's milliseconds by 1000 gives its second; equal counts mean no two runs
		// shared a second.
		assertEquals(task.runs.size(), task.runs.stream().map(t -> t / 1000).distinct().count(), "runs " + task.runs);
	}

	@Test
	void removeAllWithPrefixAndCommentedOrMissingTimes() {
		// A once-a-year time, so none of these entries starts during the test.
		CrontabHandler.addCronTask("ftp.a", "0 0 1 1 *", new CountingTask());
		CrontabHandler.addCronTask("ftp.b", "0 0 1 1 *", new CountingTask());
		CrontabHandler.addCronTask("mail.a", "0 0 1 1 *", new CountingTask());
		CrontabHandler.addCronTask("commented", "#0 0 1 1 *", new CountingTask());
		CrontabHandler.addCronTask("missing", null, new CountingTask());

		CrontabHandler.removeAllCronTasks("ftp.");
		// Only mail.a stays: the ftp. entries were removed, and the commented and null times were
		// never registered.
		assertEquals(List.of("mail.a"), new ArrayList<>(CrontabHandler.handler.crontabEntries.keySet()));
		CrontabHandler.removeAllCronTasks();
		assertTrue(CrontabHandler.handler.crontabEntries.isEmpty());
	}

	@Test
	void entryMatchesListsRangesAndSteps() throws Exception {
		// The line means minutes 5, 10-12 and every 20th, hours 8 to 17 in steps of 3, month 12
		// and weekdays 1-5; the two trailing words complete the line.
		CrontabEntryBean bean = new CrontabParser().marshall("5,10-12,*/20 8-17/3 * 12 1-5 a b");
		// Seconds and years are not part of the five-field line, so they are set by hand before
		// matching.
		bean.setSeconds("0");
		bean.setYears("*");
		// Tuesday 15 December 2026
		assertTrue(bean.equals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 8, 5, 0)));
		assertTrue(bean.equals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 11, 11, 0)));
		assertTrue(bean.equals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 17, 40, 0)));
		// Hour 9 is not in 8, 11, 14, 17.
		assertFalse(bean.equals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 9, 5, 0)));
		// Minute 13 is in none of 5, 10-12, 0, 20, 40.
		assertFalse(bean.equals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 8, 13, 0)));
		// Second 1 misses the seconds field 0.
		assertFalse(bean.equals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 8, 5, 1)));
		// Only the weekday differs, and it lies outside 1-5.
		assertFalse(bean.equals(new GregorianCalendar(2026, Calendar.DECEMBER, 13, 8, 5, 0)));
		// The month field 12 excludes this month.
		assertFalse(bean.equals(new GregorianCalendar(2026, Calendar.NOVEMBER, 17, 8, 5, 0)));

		CrontabEntryBean everyOther = new CrontabParser().marshall("0 3 */2 */3 * a b");
		everyOther.setSeconds("0");
		assertTrue(everyOther.equals(new GregorianCalendar(2026, Calendar.APRIL, 1, 3, 0, 0)));
		assertTrue(everyOther.equals(new GregorianCalendar(2026, Calendar.JANUARY, 3, 3, 0, 0)));
		assertFalse(everyOther.equals(new GregorianCalendar(2026, Calendar.JANUARY, 2, 3, 0, 0)));
		assertFalse(everyOther.equals(new GregorianCalendar(2026, Calendar.MARCH, 1, 3, 0, 0)));

		CrontabEntryBean sunday = new CrontabParser().marshall("* * * * 7 a b");
		sunday.setYears("2026");
		// 7 is accepted as Sunday; with the years field set, a Sunday in another year fails.
		assertTrue(sunday.equals(new GregorianCalendar(2026, Calendar.DECEMBER, 13, 3, 0, 0)));
		assertFalse(sunday.equals(new GregorianCalendar(2027, Calendar.DECEMBER, 12, 3, 0, 0)));
		// A line with too few fields and a word where a number belongs makes marshall throw.
		assertThrows(Exception.class, () -> new CrontabParser().marshall("* * * a"));
	}
}
