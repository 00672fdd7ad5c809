// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves. There is
// no speaker here: each tone is written to standard output, and as nothing keeps playing, the
// state reads stopped (1) once play returns.
package com.nokia.mid.sound;

public class Sound
{
    private int frequency;
    private long duration;
    private int gain;

    public Sound(int frequency, long duration)
    {
        init(frequency, duration);
    }

    public void init(int frequency, long duration)
    {
        this.frequency = frequency;
        this.duration = duration;
    }

    public void setGain(int gain)
    {
        this.gain = gain;
    }

    public void play(int loop)
    {
        System.out.println("tone " + frequency + " Hz for " + duration + " ms, gain " + gain);
    }

    public int getState()
    {
        return 1;
    }
}
