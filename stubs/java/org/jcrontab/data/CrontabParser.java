/*
 * Stand-in for the jcrontab library's CrontabParser, which no registry serves. Written from
 * valdator's CrontabHandler: marshall reads one crontab line, the five time fields followed by
 * the class and method words, which the handler does not use.
 */
package org.jcrontab.data;

public class CrontabParser
{
   public CrontabEntryBean marshall(String line) throws Exception
   {
      String[] words = line.trim().split("\\s+");
      if (words.length < 6)
         throw new Exception("Crontab line needs five time fields and a class: " + line);
      CrontabEntryBean bean = new CrontabEntryBean();
      bean.setMinutes(words[0]);
      bean.setHours(words[1]);
      bean.setDaysOfMonth(words[2]);
      bean.setMonths(words[3]);
      bean.setDaysOfWeek(words[4]);
      return bean;
   }
}
