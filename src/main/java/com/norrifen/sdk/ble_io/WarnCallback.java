/*
 * Callbacks for three reminders (long sitting, medicine, alarm clock), each with set-success,
 * warning and need-stop events, plus a battery level report with a charging flag.
 */
package com.norrifen.sdk.ble_io;

public interface WarnCallback {

    void onNeedStopLongTimeSitWarn();

    void onNeedStopMedicineWarn();

    void onNeedStopAlarmClock();

    void onSetLongTimeSitSuccess();
    void onSetMedicineSuccess();
    void onAlarmClockSetSuccess();

    void onLongTimeSitWarn(int type);
    void onMedicineWarn(int hour,int min,int minOfTheDay,int cycle,int bindId,int warn);
    void onAlarmclockWarn (long time);


    void onGetBattaryQuantity(boolean charging, int quantity);



}
