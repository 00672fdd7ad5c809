// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. There is
// no vibrator here: each vibration is written to standard output instead.
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void startVibra(int frequency, long duration)
    {
        System.out.println("vibra " + frequency + " for " + duration + " ms");
    }
}
