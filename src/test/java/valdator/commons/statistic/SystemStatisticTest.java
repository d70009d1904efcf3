/*
 * Exercises a tree of statistics whose counts, error logs and status roll up from substatistics,
 * checks and actions attached to a parent. It also covers the per-minute ActionCounter behind the
 * counts and the document service logging config. Statistic names live in one registry for the
 * whole JVM, so each test uses its own prefix. Checks and actions run on other threads, so the
 * tests wait on them or poll counters before asserting.
 */
package valdator.commons.statistic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Level;
import org.junit.jupiter.api.Test;

import valdator.documentservice.client.common.DocumentServiceHostCheck;
import valdator.documentservice.client.common.DocumentServiceLoggingConfig;
import valdator.documentservice.client.common.DocumentServiceStatistic;
import valdator.documentservice.client.common.DocumentServiceStatisticInitiator;

class SystemStatisticTest {

	static class Stat extends SystemStatistic {
		Stat(String name) {
			super(name, Stat.class, null);
		}

		public String getDescription() {
			return name();
		}

		public String getShortDescription() {
			return name();
		}

		String name() {
			return getName();
		}
	}

	static class Sub extends SystemSubStatistic {
		Sub(String name, SystemStatistic parent) {
			super(name, Sub.class, parent);
		}

		public String getDescription() {
			return "sub";
		}

		public String getShortDescription() {
			return "sub";
		}
	}

	/**
	 * Test check that counts its runs and throws while fail is set; a non-null hold latch blocks a
	 * run until released, so a test can see a check in progress. The fields are volatile or atomic
	 * because runs happen on another thread.
	 */
	static class Check extends SystemCheck {
		final AtomicInteger runs = new AtomicInteger();
		volatile boolean fail;
		volatile CountDownLatch hold;

		Check(String name, SystemStatistic parent) {
			super(name, Check.class, parent);
		}

		protected void performCheck() throws SystemCheckException {
			runs.incrementAndGet();
			try {
				if (hold != null)
					hold.await();
			} catch (InterruptedException e) {
			}
			if (fail)
				throw new SystemCheckException("host unreachable");
		}

		public String getDescription() {
			return "check";
		}

		public String getShortDescription() {
			return "check";
		}

		public boolean offersPerformanceStatus() {
			return true;
		}

		/**
		 * Exposes the protected setLowerState to lowerStateKeepsTheWorse.
		 */
		PerformanceStatus lower(PerformanceStatus a, PerformanceStatus b) {
			return setLowerState(a, b);
		}
	}

	/**
	 * Test action that throws from runActionImpl while fail is set; its other overrides are empty
	 * stubs.
	 */
	static class Action extends SystemAction {
		volatile boolean fail;

		Action(String name, SystemStatistic parent) {
			super(name, parent);
		}

		public void runActionImpl(String button) throws SystemActionException {
			if (fail)
				throw new SystemActionException("cannot " + button);
		}

		public void runActionSync(String button) {
		}

		public Map<String, SystemConfigAttribute> getConfig() {
			return null;
		}

		public String getDescription() {
			return "action";
		}

		public String getShortDescription() {
			return "action";
		}
	}

	@Test
	void countsRollUpOverSubStatistics() {
		Stat root = new Stat("count.root");
		Sub sub = new Sub("count.sub", root);
		// The root counts 2 itself and the sub counts 3, so the rolled-up count is 5 while
		// getMyCount keeps only the root's own 2. The sub's single error shows up in the root's
		// error count.
		root.count(2);
		sub.count(3);
		sub.countError(1);
		assertEquals(5, root.getCount());
		assertEquals(2, root.getMyCount());
		assertEquals(1, root.getErrorCount());
		assertEquals(5, root.getACount().getBucketsHour()[root.getMyACount().getCurrentMinute()]);
		assertSame(root, SystemStatistic.getStatistic("count.root"));
		// Names must be unique across statistics and substatistics alike, so reusing the sub's
		// name throws.
		assertThrows(RuntimeException.class, () -> new Stat("count.sub"));
	}

	@Test
	void errorsFillTheRingNewestFirst() throws Exception {
		Stat stat = new Stat("errors.root");
		Sub sub = new Sub("errors.sub", stat);
		assertTrue(stat.getLastLogs().isEmpty());
		stat.error("first", "obj1", null);
		// The pause gives the two entries different dates, so newest-first sorting has something
		// to order.
		Thread.sleep(5);
		sub.error("second", "detail", "obj2", new IllegalStateException("boom"));
		assertEquals(SystemStatistic.Status.ERROR, stat.getMyStatus());
		assertEquals(SystemStatistic.Status.ERROR, sub.getStatus());

		List<SystemStatisticLog> logs = stat.getLastLogs();
		assertEquals(2, logs.size());
		assertEquals("second", logs.get(0).getMessage());
		assertTrue(logs.get(0).getDetail().startsWith("detail\n\njava.lang.IllegalStateException: boom"));
		assertEquals("first", logs.get(1).getMessage());
		assertTrue(logs.get(1).isException());
		// The own ring already has MAX_ERRORS slots after one error, so its size is fixed rather
		// than the number of entries written.
		assertEquals(SystemStatistic.MAX_ERRORS, stat.getMyLastLogs().size());

		// Writing MAX_ERRORS+5 more entries wraps the ring and overwrites the oldest entry, so
		// first is gone.
		for (int i = 0; i < SystemStatistic.MAX_ERRORS + 5; i++)
			stat.error("e" + i, null, null);
		assertEquals(SystemStatistic.MAX_ERRORS, stat.getMyLastLogs().size());
		assertFalse(stat.getLastLogsUnsorted().stream().anyMatch(l -> l.getMessage().equals("first")));

		// equal dates keep their order
		java.util.Date now = new java.util.Date();
		stat.getLastLogsUnsorted().forEach(l -> l.setDate(now));
		assertEquals(stat.getLastLogsUnsorted(), stat.getLastLogs());

		String longMessage = "x".repeat(350);
		// The 350-character message is cut to 200 characters while the full text goes to the
		// detail; with the flag false the entry is logged at INFO.
		stat.addToLog(longMessage, null, "obj", false);
		List<SystemStatisticLog> unsorted = stat.getLastLogsUnsorted();
		SystemStatisticLog last = unsorted.get(SystemStatistic.MAX_ERRORS - 1);
		assertEquals(200, last.getMessage().length());
		assertEquals(longMessage, last.getDetail());
		assertEquals(Level.INFO.toString(), last.getSeverity());
	}

	@Test
	void checksAndActionsRollUpIntoStatus() throws Exception {
		Stat stat = new Stat("status.root");
		Check check = new Check("status.check", stat);
		Action action = new Action("status.action", stat);
		assertEquals(SystemStatistic.Status.OK, stat.getStatus());

		check.fail = true;
		assertTrue(check.startCheck());
		check.waitForCheck();
		assertEquals(SystemCheck.Status.ERROR, check.getStatus());
		assertEquals("host unreachable", check.getLog().peek().getMessage());
		assertEquals(SystemStatistic.Status.ERROR, stat.getStatus());
		// A failed check raises the parent's rolled-up status but leaves its own status OK.
		assertEquals(SystemStatistic.Status.OK, stat.getMyStatus());
		// Reset clears the check's error; without it the parent would stay ERROR and the OK
		// assertion after the successful action would fail.
		check.reset();
		Check crash = new Check("status.crash", stat) {
			// An unchecked exception, instead of SystemCheckException, must still end as ERROR
			// with its message logged.
			protected void performCheck() {
				throw new IllegalStateException("disk gone");
			}
		};
		crash.startCheck();
		crash.waitForCheck();
		assertEquals(SystemStatistic.Status.ERROR, crash.getCheckStatus());
		assertEquals("disk gone", crash.getLog().peek().getMessage());
		crash.reset();

		action.fail = true;
		assertTrue(action.startAction("restart"));
		action.waitForAction();
		assertEquals(SystemAction.Status.ERROR, action.getStatus());
		assertEquals(SystemStatistic.Status.ERROR, stat.getStatus());
		action.fail = false;
		assertTrue(action.startAction("restart"));
		action.waitForAction();
		assertEquals(SystemAction.Status.OK, action.getStatus());
		assertEquals(SystemStatistic.Status.OK, stat.getStatus());
		Action slow = new Action("status.slow", stat) {
			public void runActionImpl(String button) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		};
		// Each run sleeps 20 ms, so a second start straight after the first finds it busy and is
		// refused; the loop repeats this to expose a race between start and finish.
		for (int i = 0; i < 20; i++) {
			assertTrue(slow.startAction("restart"));
			assertFalse(slow.startAction("restart"));
			slow.waitForAction();
		}
	}

	@Test
	void startChecksRunsEachCheckOnceAndRefusesSecondStart() throws Exception {
		Stat stat = new Stat("checks.root");
		Check a = new Check("checks.a", stat);
		Check b = new Check("checks.b", stat);
		a.hold = new CountDownLatch(1);
		assertTrue(stat.startChecks());
		while (a.runs.get() == 0)
			Thread.sleep(10);
		// While the held run is active, neither another startChecks call nor a single check's
		// startCheck is accepted.
		assertFalse(stat.startChecks());
		assertFalse(b.startCheck());
		a.hold.countDown();
		// Polls until b has run and the static checkIsRunning flag is cleared, then confirms each
		// check ran exactly once.
		while (b.runs.get() == 0 || SystemStatistic.checkIsRunning)
			Thread.sleep(10);
		assertEquals(1, a.runs.get());
		assertEquals(1, b.runs.get());
		assertEquals(SystemCheck.Status.OK, b.getStatus());
	}

	@Test
	void lowerStateKeepsTheWorse() {
		Check check = new Check("lower.check", new Stat("lower.root"));
		// The worse of the two wins: OK with WARN gives WARN, and WARN with CRITICAL gives
		// CRITICAL.
		assertEquals(SystemCheck.PerformanceStatus.WARN, check.lower(SystemCheck.PerformanceStatus.OK, SystemCheck.PerformanceStatus.WARN));
		assertEquals(SystemCheck.PerformanceStatus.OK, check.lower(SystemCheck.PerformanceStatus.OK, SystemCheck.PerformanceStatus.OK));
		assertEquals(SystemCheck.PerformanceStatus.CRITICAL, check.lower(SystemCheck.PerformanceStatus.WARN, SystemCheck.PerformanceStatus.CRITICAL));
	}

	@Test
	void loggingConfigSetsLevelAndCreatesFilter() throws Exception {
		DocumentServiceStatisticInitiator.init();
		DocumentServiceStatistic stat = DocumentServiceStatistic.getInstance();
		assertSame(DocumentServiceHostCheck.getInstance(), stat.getChecks().get("DocumentService.HostCheck"));
		DocumentServiceLoggingConfig config = DocumentServiceLoggingConfig.getInstance();

		config.setConfig(Map.of("logLevel", "WARN"));
		assertEquals(Level.WARN, stat.getLogger().getLevel());
		assertEquals("WARN", config.getConfig(null).get("logLevel").getValue());
		config.setConfig(Map.of("logLevel", "DEBUG"));
		assertEquals("DEBUG", stat.getLogLevel());
		// Given a map, getConfig reports the passed value INFO rather than the current level,
		// which is DEBUG here.
		assertEquals("INFO", config.getConfig(Map.of("logLevel", "INFO")).get("logLevel").getValue());

		// logFilterButton registers a new LoggingFilterConfig under the relative id it then opens;
		// any other button returns false.
		assertTrue(config.button("logFilterButton", null));
		assertEquals("DocumentService.LogginFilter.new_filter", config.getRelativeOpenId());
		assertTrue(stat.getConfigs().get("DocumentService.LogginFilter.new_filter") instanceof LoggingFilterConfig);
		assertFalse(config.button("other", null));
	}

	@Test
	void actionCounterCountsAddsAndKeepsPeak() {
		// inc() and inc(4) both land in the current minute bucket, giving 5, and the peak records
		// that 5.
		ActionCounter a = new ActionCounter();
		a.inc();
		a.inc(4);
		int minute = a.getCurrentMinute();
		assertEquals(5, a.getBucketsHour()[minute]);
		assertEquals(5, a.getPeak());
		assertTrue(a.hasActivity());

		ActionCounter b = new ActionCounter();
		b.inc(2);
		ActionCounter sum = new ActionCounter();
		// add sums bucket by bucket, so 5 plus 2 gives 7 in both the minute and hour-of-day
		// buckets, and the sum's peak is 7.
		sum.add(a);
		sum.add(b);
		assertEquals(7, sum.getBucketsHour()[minute]);
		assertEquals(7, sum.getBucketsDay()[a.getHourOfDay()]);
		assertEquals(7, sum.getPeak());
		assertFalse(new ActionCounter().hasActivity());
	}

	@Test
	void actionCounterClearsPeriodsThatPassedWithoutActivity() {
		ActionCounter c = new ActionCounter();
		c.inc();
		long[] ones = new long[ActionCounter.BUCKET_COUNT_HOUR];
		java.util.Arrays.fill(ones, 1);
		c.setBucketsHour(ones.clone());
		c.setBucketsHourRotate(ones.clone());
		// Moving lastMinute back 120 minutes makes the whole hour ring stale, so the next read
		// clears the filled buckets and reports 0 for the last 60 minutes.
		c.setLastMinute(c.getLastMinute() - 120);
		assertEquals(0, c.getHourRange(60));
		assertEquals(0, java.util.Arrays.stream(c.getBucketsHour()).sum());
	}
}
