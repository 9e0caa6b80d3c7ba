/*
 * Appends debug text to fixed files under /sdcard, each through its own lazily opened static
 * stream. Each sensor writer takes a SensorSample and writes its toString bytes, but the first
 * call only opens the file and writes nothing, so recording starts with the second call. writeLog
 * opens and writes in the same call. FileOutputStream opened this way truncates an existing file,
 * CloseFile flushes and closes only the log stream, and none of the writers synchronize.
 */
package com.aldero.utils;

import android.annotation.SuppressLint;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Silences lint's warning about the hard-coded /sdcard paths used throughout.
 */
@SuppressLint("SdCardPath")
public class FileUtil {
	private static FileOutputStream eulerStream = null;
	private static FileOutputStream accStream = null;
	private static FileOutputStream gyroStream = null;
	private static FileOutputStream magneticStream = null;
	private static FileOutputStream newEulerStream = null;
	private static FileOutputStream preEulerStream = null;
	private static FileOutputStream logStream = null;

	private static long startTimeMillis = System.currentTimeMillis();
	/**
	 * The only path kept in a constant; writeLog opens it and CloseFile ends it.
	 */
	public static final String FILE_PATH = "/sdcard/log.txt";

	/**
	 * Nulling the field after closing lets the next writeLog open the file again, which truncates
	 * what was logged before.
	 */
	public static void CloseFile()
	{
		if (logStream != null)
		{
			try
			{
				logStream.flush();
				logStream.close();
				logStream = null;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * First call opens /sdcard/sensor_acc.txt without writing the sample; later calls append its
	 * toString bytes in the platform default charset. A failed open leaves the field null, so the
	 * next call retries the open.
	 */
	public static void writeAcc(SensorSample sample) {

		if (accStream != null) {
			try {
				accStream.write(sample.toString().getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				accStream = new FileOutputStream("/sdcard/sensor_acc.txt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same open-then-write pattern as writeAcc, for sensor_Euler.txt.
	 */
	public static void writeEuler(SensorSample sample) {
		if (eulerStream != null) {
			try {
				eulerStream.write(sample.toString().getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				eulerStream = new FileOutputStream("/sdcard/sensor_Euler.txt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as writeAcc, for sensor_gyro.txt.
	 */
	public static void writeGyro(SensorSample sample) {
		if (gyroStream != null) {
			try {
				gyroStream.write(sample.toString().getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				gyroStream = new FileOutputStream("/sdcard/sensor_gyro.txt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the sensor writers, a successful open is followed by writing this same string.
	 */
	public static void writeLog(String log){
    	
    	if(logStream == null)
    	{
	        try {
				logStream = new FileOutputStream(FILE_PATH);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    	}

    	// Reached when the open threw FileNotFoundException; the string is dropped silently and
    	// the next call tries to open again.
    	if (logStream == null) {
    		return;
    	}

   		try {
			logStream.write(log.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Same pattern as writeAcc, for sensor_magnetic.txt.
	 */
	public static void writeMagnetic(SensorSample sample) {
		if (magneticStream != null) {
			try {
				magneticStream.write(sample.toString().getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				magneticStream = new FileOutputStream("/sdcard/sensor_magnetic.txt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as writeAcc, for NewEuler.txt.
	 */
	public static void writeNewEuler(SensorSample sample){
        if (newEulerStream != null) {
            try {
                newEulerStream.write(sample.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                newEulerStream = new FileOutputStream("/sdcard/NewEuler.txt");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }				

	}

	/**
	 * Same pattern as writeAcc, for PreEuler.txt.
	 */
	public static void writePreEuler(SensorSample sample){
        if (preEulerStream != null) {
            try {
                preEulerStream.write(sample.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                preEulerStream = new FileOutputStream("/sdcard/PreEuler.txt");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }				

	}
}
