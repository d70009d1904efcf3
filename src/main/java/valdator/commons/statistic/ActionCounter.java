/*
 * Counts actions into calendar buckets: minutes of the current hour, the last sixty minutes, hours
 * of the day, days of the week and of the month, months, and years counted from 2016. Every
 * increment and every bucket getter first calls updateBucketsIfNeeded. Once per wall-clock minute,
 * that method moves the current indexes and zeroes the buckets whose period has rolled over, so
 * old counts are cleared lazily when the counter is next touched. add merges another counter into
 * this one and marks it as an aggregate, after which its own indexes stay frozen.
 */
package valdator.commons.statistic;

import java.util.Calendar;
import java.util.Date;

public class ActionCounter {
	public static final int BUCKET_COUNT_HOUR = 60;
	public static final int BUCKET_COUNT_DAY = 24;
	public static final int BUCKET_COUNT_WEEK = 7;
	public static final int BUCKET_COUNT_MONTH = 31;
	public static final int BUCKET_COUNT_YEAR = 12;
	/**
	 * Sized when the class loads: eight years after 2016 gives 8 + 5 = 13 slots.
	 */
	public static final int BUCKET_COUNT_YEARS = Calendar.getInstance().get(Calendar.YEAR) - 2016 + 5;
	
	/**
	 * Highest count reached by any single minute in bucketsHour; add sums peaks instead.
	 */
	private long peak;

	/**
	 * Rolling last sixty minutes: slots skipped since the last update are zeroed, so a minute from
	 * the previous hour survives until the clock passes it again.
	 */
	private long[] bucketsHourRotate = new long[ActionCounter.BUCKET_COUNT_HOUR];
	
	/**
	 * Minutes of the current clock hour only; a new hour wipes every slot.
	 */
	private long[] bucketsHour = new long[ActionCounter.BUCKET_COUNT_HOUR];

	private long[] bucketsDay = new long[ActionCounter.BUCKET_COUNT_DAY];

	private long[] bucketsWeek = new long[ActionCounter.BUCKET_COUNT_WEEK];

	private long[] bucketsMonth = new long[ActionCounter.BUCKET_COUNT_MONTH];

	private long[] bucketsYear = new long[ActionCounter.BUCKET_COUNT_YEAR];

	private long[] bucketsYears = new long[ActionCounter.BUCKET_COUNT_YEARS];

	private int minuteOfHour = -1;

	private int hourOfDay = -1;

	private int dayOfWeek = -1;

	private int dayOfMonth = -1;

	private int monthOfYear = -1;

	private int year = -1;

	/**
	 * Whole minutes since the epoch at the last update; the initial 0 makes the first update treat
	 * every period as new and clear everything.
	 */
	private long lastMinute = 0;

	/**
	 * Set by add; once true, updateBucketsIfNeeded returns at once, so an aggregate keeps its
	 * buckets and indexes exactly as merged.
	 */
	private boolean info = false;

	private long lastActivityTime = 0;

	public int getCurrentMinute() {
		return minuteOfHour;
	}

	public void inc() {
		inc(1);
	}

	/**
	 * Indexes are refreshed before writing, so the amount lands in the slots for the current
	 * minute, hour, day, month and year.
	 */
	public void inc(long amnt) {
		lastActivityTime = System.currentTimeMillis();
		updateBucketsIfNeeded();

		bucketsDay[hourOfDay] += amnt;
		bucketsWeek[dayOfWeek] += amnt;
		bucketsMonth[dayOfMonth] += amnt;
		bucketsYear[monthOfYear] += amnt;
		bucketsYears[year] += amnt;
		
		bucketsHourRotate[minuteOfHour] += amnt;
		
		// The compound assignment yields the new minute total, so the peak follows the busiest
		// minute.
		peak = Math.max(peak, bucketsHour[minuteOfHour] += amnt);
	}

	/**
	 * Clears everything when the period began after the last update, else from the new index to
	 * the end when the index changed. Going from hour 9 to 10 of the same day clears 10..23 and
	 * keeps 0..9.
	 */
	private void clean(int oldValue, int newValue, long[] bucket, long periodStart) {
		// lastMinute counts minutes, so it is scaled to milliseconds before it is compared with
		// the period start.
		boolean newPeriod = lastMinute * 1000 * 60 < periodStart;
		if (oldValue != newValue || newPeriod) {
			for (int i = newPeriod ? 0 : newValue; i < bucket.length; i++) {
				bucket[i] = 0;
			}
		}
	}

	/**
	 * The other counter is refreshed first so its stale periods are cleared, then added slot by
	 * slot; both counters need arrays of the same size.
	 */
	public void add(ActionCounter counter) {
		counter.updateBucketsIfNeeded();
		info = true;

		long[] otherBuckets = counter.getBucketsHour();
		for (int i = 0; i < bucketsHour.length; i++) {
			bucketsHour[i] += otherBuckets[i];
		}

		otherBuckets = counter.getBucketsHourRotate();
		for (int i = 0; i < bucketsHourRotate.length; i++) {
			bucketsHourRotate[i] += otherBuckets[i];
		}

		otherBuckets = counter.getBucketsDay();
		for (int i = 0; i < bucketsDay.length; i++) {
			bucketsDay[i] += otherBuckets[i];
		}

		otherBuckets = counter.getBucketsWeek();
		for (int i = 0; i < bucketsWeek.length; i++) {
			bucketsWeek[i] += otherBuckets[i];
		}

		otherBuckets = counter.getBucketsMonth();
		for (int i = 0; i < bucketsMonth.length; i++) {
			bucketsMonth[i] += otherBuckets[i];
		}

		otherBuckets = counter.getBucketsYear();
		for (int i = 0; i < bucketsYear.length; i++) {
			bucketsYear[i] += otherBuckets[i];
		}

		otherBuckets = counter.getBucketsYears();
		for (int i = 0; i < bucketsYears.length; i++) {
			bucketsYears[i] += otherBuckets[i];
		}

		peak += counter.getPeak();
	}

	public void setPeak(long peak) {
		this.peak = peak;
	}

	public long getPeak() {
		return peak;
	}

	private void updateBucketsIfNeeded() {
		if (info)
			return;

		long totalMinute = (System.currentTimeMillis() / 1000 / 60);

		// Works at minute resolution, so repeated calls within one minute recompute nothing.
		if (totalMinute != lastMinute) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(totalMinute * 1000 * 60));

			int minute = cal.get(Calendar.MINUTE);
			int value = cal.get(Calendar.HOUR_OF_DAY);

			// start is moved back to the start of the hour, day, month and year in turn
			Calendar start = (Calendar) cal.clone();
			start.set(Calendar.MINUTE, 0);
			long hourStart = start.getTimeInMillis();
			start.set(Calendar.HOUR_OF_DAY, 0);
			clean(hourOfDay, value, bucketsDay, start.getTimeInMillis());
			hourOfDay = value;

			// 0 is Sunday: on a Wednesday DAY_OF_WEEK is 4, value is 3, and weekStart lands three
			// days back at Sunday midnight.
			value = cal.get(Calendar.DAY_OF_WEEK) - 1;
			Calendar weekStart = (Calendar) start.clone();
			weekStart.add(Calendar.DAY_OF_MONTH, -value);
			clean(dayOfWeek, value, bucketsWeek, weekStart.getTimeInMillis());
			dayOfWeek = value;

			value = cal.get(Calendar.DAY_OF_MONTH) - 1;
			start.set(Calendar.DAY_OF_MONTH, 1);
			clean(dayOfMonth, value, bucketsMonth, start.getTimeInMillis());
			dayOfMonth = value;

			value = cal.get(Calendar.MONTH);
			start.set(Calendar.MONTH, 0);
			clean(monthOfYear, value, bucketsYear, start.getTimeInMillis());
			monthOfYear = value;

			// No buckets are cleared for the year slot.
			year = cal.get(Calendar.YEAR) - 2016;
			
			// clear the rotating minute buckets skipped since the last update, wrapping around the hour
			long pastMinutes = totalMinute - lastMinute - 1;
			pastMinutes = pastMinutes > ActionCounter.BUCKET_COUNT_HOUR ? ActionCounter.BUCKET_COUNT_HOUR : pastMinutes;
			int from = Math.max(minute, 0);
			int to = Math.max((int) (minute - pastMinutes), 0);
			for (int i = from; i >= to; i--) {
				bucketsHourRotate[i] = 0;
			}

			from = ActionCounter.BUCKET_COUNT_HOUR - 1;
			// Example: at minute 2 with the last update at minute 58, pastMinutes is 3; the first
			// loop clears 2, 1 and 0, and this one clears 59. When pastMinutes is at most minute,
			// to exceeds 59 and this loop does nothing.
			to = (int) (ActionCounter.BUCKET_COUNT_HOUR - (pastMinutes - minute));
			for (int i = from; i >= to; i--) {
				bucketsHourRotate[i] = 0;
			}

			clean(minuteOfHour, minute, bucketsHour, hourStart);
			minuteOfHour = minute;

			// Set last, because every clean call above compares its period start with the previous
			// update.
			lastMinute = totalMinute;
		}
	}

	/**
	 * Sums up to range rotating buckets, starting at the minute before now and walking backwards
	 * from 0 to 59. The buckets are refreshed first.
	 */
	public long getHourRange(int range) {
		updateBucketsIfNeeded();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		int minute = cal.get(Calendar.MINUTE) - 1;
		if (minute < 0) {
			minute = ActionCounter.BUCKET_COUNT_HOUR - 1;
		}

		long result = 0;
		int toGet = range;

		// Example: range 5 at minute 2 reads slots 1 and 0 here, then 59, 58 and 57 in the next
		// loop.
		for (int i = minute; i >= 0 && toGet > 0; toGet--, i--) {
			result += bucketsHourRotate[i];
		}
		for (int i = ActionCounter.BUCKET_COUNT_HOUR - 1; i >= 0 && toGet > 0; toGet--, i--) {
			result += bucketsHourRotate[i];
		}

		return result;
	}

	/**
	 * Each getter refreshes first and returns the live array, so changes the caller makes write
	 * through to this counter.
	 */
	public long[] getBucketsHour() {
		updateBucketsIfNeeded();
		return bucketsHour;
	}

	public long[] getBucketsHourRotate() {
		updateBucketsIfNeeded();
		return bucketsHourRotate;
	}

	public long[] getBucketsDay() {
		updateBucketsIfNeeded();
		return bucketsDay;
	}

	public long[] getBucketsWeek() {
		updateBucketsIfNeeded();
		return bucketsWeek;
	}

	public long[] getBucketsMonth() {
		updateBucketsIfNeeded();
		return bucketsMonth;
	}

	public long[] getBucketsYear() {
		updateBucketsIfNeeded();
		return bucketsYear;
	}

	public long[] getBucketsYears() {
		updateBucketsIfNeeded();
		return bucketsYears;
	}

	/**
	 * The setters store the given arrays and indexes without a refresh; the next update compares
	 * against whatever lastMinute holds.
	 */
	public void setBucketsHour(long[] bucketsHour) {
		this.bucketsHour = bucketsHour;
	}

	public void setBucketsHourRotate(long[] bucketsHourRotate) {
		this.bucketsHourRotate = bucketsHourRotate;
	}
	
	public void setBucketsDay(long[] bucketsDay) {
		this.bucketsDay = bucketsDay;
	}

	public void setBucketsWeek(long[] bucketsWeek) {
		this.bucketsWeek = bucketsWeek;
	}

	public void setBucketsMonth(long[] bucketsMonth) {
		this.bucketsMonth = bucketsMonth;
	}

	public void setBucketsYear(long[] bucketsYear) {
		this.bucketsYear = bucketsYear;
	}

	public void setBucketsYears(long[] bucketsYears) {
		this.bucketsYears = bucketsYears;
	}

	public static void main(String[] args) throws Exception {
		ActionCounter ac = new ActionCounter();
		while (true) {
			ac.inc();
			Thread.sleep(1000);
			System.out.println(ac.getCurrentMinute());
		}
	}

	public int getMinuteOfHour() {
		return minuteOfHour;
	}

	public void setMinuteOfHour(int minuteOfHour) {
		this.minuteOfHour = minuteOfHour;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getMonthOfYear() {
		return monthOfYear;
	}

	public void setMonthOfYear(int monthOfYear) {
		this.monthOfYear = monthOfYear;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public long getLastMinute() {
		return lastMinute;
	}

	public void setLastMinute(long lastMinute) {
		this.lastMinute = lastMinute;
	}

	/**
	 * True when inc ran within the last 60 seconds; add does not count as activity.
	 */
	public boolean hasActivity() {
		return System.currentTimeMillis() - lastActivityTime < 1000 * 60;
	}
}
