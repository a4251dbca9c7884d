/*
 * Declares three no-argument void callbacks for an implementing class to supply.
 */
package com.renrinex.parent.meeting;

public interface MeetingWebViewJavaScriptFunction {
    void showMeetingLeave();
    void showMeetingLeaveDetail();
    void showCamera();
}
