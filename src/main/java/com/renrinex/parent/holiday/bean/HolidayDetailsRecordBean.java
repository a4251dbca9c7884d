package com.renrinex.parent.holiday.bean;

import com.renrinex.parent.clock.leave.ClockLeaveApprovalLogBean;

/**
 * One row of a holiday approval log; the same record as the clock leave log.
 */
public class HolidayDetailsRecordBean extends ClockLeaveApprovalLogBean {
}
