/*
 * Standalone program that prints the current instant formatted in the default, UTC and GMT+4
 * zones, then formats a UTC calendar's time in GMT+4.
 */
package cl.eldedex.backofficeSV.rest.cxf.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ClaseDateTime {

	public static void main(String[] args) {

		  try {
		            // formateador simple
		            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
		            Date datetime = new Date();

		            // currentDate
		            System.out.println("date " + sdf.format(datetime));

		            // Seteando TimeZone to UTC onda GMT+0
		            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		            System.out.println("GMT " + sdf.format(datetime));

		            // Seteando otro TimeZone
		            sdf.setTimeZone(TimeZone.getTimeZone("GMT+4"));
		            System.out.println("GMT+4 " + sdf.format(datetime));

		            // utc es abreviación de Coordinated Universal Time
		            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		            System.out.println("utc " + sdf.format(datetime));

		            // A calendar's zone does not change the instant that getTime returns, so the
		            // printed value depends only on the formatter's GMT+4 zone.
		            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
		            formatter.setTimeZone(TimeZone.getTimeZone("GMT+4"));
		            String gmt4Time = formatter.format(calendar.getTime());

		            System.out.println("using calendar " + gmt4Time);

		        } catch (Exception e) {
		            e.printStackTrace();
		        }

	}

}
