/*
 * Adds a label and caching accessors to CertificateInfo and judges the inherited notAfter time
 * against the clock. Each getter calls a superclass method, stores the result in a field and
 * returns it, while isCurrentlyValid and getValidityState parse notAfter the same way and compare
 * it with now.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ValidityPeriod extends CertificateInfo {

    /**
     * These hold the last values returned by the matching methods.
     */
    private String textValue2;
    private boolean marked;
    private int timeState;
    private String hexValue;
    private boolean validNow;
    private String plainText;
    private String encodedValue;
    private String label;

    public ValidityPeriod(byte[] data, String label) throws CryptoException {
        super(data);
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String getHashOidName() throws CryptoException {
        this.plainText = super.getHashOidName();
        return this.plainText;
    }

    public String getTextValue2() throws UnsupportedEncodingException {
        this.textValue2 = super.getTrimmedText();
        return this.textValue2;
    }

    public String getEncodedValue() throws UnsupportedEncodingException {
        this.encodedValue = super.getFirstText();
        return this.encodedValue;
    }

    public String getHexValue() {
        this.hexValue = super.formatSecondDate();
        return this.hexValue;
    }

    /**
     * Reads notAfter as twelve digits, two each for year, month, day, hour, minute and second,
     * with the year digits appended to text from MessageEncoder.decodeText; month is decremented
     * because Calendar months start at 0. A shorter value throws StringIndexOutOfBoundsException,
     * and non-digits throw NumberFormatException.
     */
    public boolean isCurrentlyValid() {
        String value = new String(this.notAfter);
        int year = Integer.parseInt(new StringBuilder().insert(0, MessageEncoder.decodeText("")).append(value.substring(0, 2)).toString());
        int month = Integer.parseInt(value.substring(2, 4)) - 1;
        int day = Integer.parseInt(value.substring(4, 6));
        int hour = Integer.parseInt(value.substring(6, 8));
        int minute = Integer.parseInt(value.substring(8, 10));
        int second = Integer.parseInt(value.substring(10, 12));

        Calendar calendar = new GregorianCalendar(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        // True only when the end time, read in the default time zone, is strictly later than now.
        this.validNow = calendar.after(new GregorianCalendar());
        return this.validNow;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public int getValidityState() {
        String value = new String(this.notAfter);
        // The same parsing as isCurrentlyValid, except that the year prefix comes from
        // Sha1Digest.decodeStrings.
        int year = Integer.parseInt(new StringBuilder().insert(0, Sha1Digest.decodeStrings("")).append(value.substring(0, 2)).toString());
        int month = Integer.parseInt(value.substring(2, 4)) - 1;
        int day = Integer.parseInt(value.substring(4, 6));
        int hour = Integer.parseInt(value.substring(6, 8));
        int minute = Integer.parseInt(value.substring(8, 10));
        int second = Integer.parseInt(value.substring(10, 12));

        Calendar calendar = new GregorianCalendar(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        // 2678400000 ms is 31 days: more than that left gives 1, 0 to 31 days left gives 0 (10
        // days gives 0), and a time already past gives -1.
        long diff = calendar.getTimeInMillis() - new GregorianCalendar().getTimeInMillis();
        if (diff >= 0L) {
            if (diff > 2678400000L) {
                this.timeState = 1;
            } else {
                this.timeState = 0;
            }
        } else if (diff < 0L) {
            this.timeState = -1;
        }

        return this.timeState;
    }
}
