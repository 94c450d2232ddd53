/*
 * Static app-wide settings shared by other classes: two service base URLs, timeout and retry
 * limits, launch and resume counters, and ad rate values.
 */
package com.peltenor.ieltspreparation.helper;

public class AppConstants {	
	public static String apiUrl = "http://service.example/index.php/apiil";
	public static String apiV1Url = "http://apiv1.service.example/api/ielts";

    public static final Long timeoutMs = 4000l;
    public static final Long retryLimit = 3l;
    public static int startCount = 0;
    /**
     * Resumes of the lesson list, counted across all its instances.
     */
    public static int resumeCount = 0;
    public static int adRate = 25;
    public static int maxAdRate = 55;
}
