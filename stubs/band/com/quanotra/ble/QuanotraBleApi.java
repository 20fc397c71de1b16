// Stand-in for the wristband maker's SDK (not the real one): see README, "Stand-ins".
package com.quanotra.ble;

import android.bluetooth.BluetoothProfile;

import com.quanotra.ble.QuanotraAttributes.ETimeZone;
import com.quanotra.callback.QuanotraDidConnectCallback;
import com.quanotra.callback.QuanotraDidDisconnectCallback;
import com.quanotra.callback.QuanotraFWVersionCallback;
import com.quanotra.callback.QuanotraGetECGRawDataCallback;
import com.quanotra.callback.QuanotraHistorySleepCallback;
import com.quanotra.callback.QuanotraScanCallback;
import com.quanotra.callback.QuanotraSetInfoCallback;
import com.quanotra.callback.QuanotraSevenDaysActivityCallback;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The band is the folder that the system property "quanotra.band" names. Like a radio, every
 * request is answered from the band's own thread, in the order asked, after the call returns.
 */
public class QuanotraBleApi {
    private static final int SAMPLE_MS = 4;

    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "band");
        thread.setDaemon(true);
        return thread;
    });
    private volatile int state = BluetoothProfile.STATE_DISCONNECTED;
    private volatile int scanRound;
    private volatile QuanotraBleDevice connected;
    private volatile String rawDataFolder;

    private static File band(String name) {
        return new File(System.getProperty("quanotra.band", ""), name);
    }

    /** band.properties, or IOException when no band is in range. */
    private static Properties info() throws IOException {
        if (System.getProperty("quanotra.band") == null) {
            throw new IOException("No band in range");
        }
        Properties p = new Properties();
        try (FileReader in = new FileReader(band("band.properties"))) {
            p.load(in);
        }
        return p;
    }

    private static QuanotraBleDevice device(Properties p) {
        return new QuanotraBleDevice(p.getProperty("serial"), p.getProperty("mac"), p.getProperty("type"));
    }

    private static Error notConnected() {
        return new Error("No band is connected");
    }

    public void scan(final QuanotraScanCallback callback) {
        final int round = ++scanRound;
        radio.execute(() -> {
            try {
                QuanotraBleDevice found = device(info());
                if (round == scanRound) {
                    callback.didScanWristBand(found, null);
                }
            } catch (IOException e) {
                // nothing in range
            }
        });
    }

    public void stopScan() {
        scanRound++;
    }

    /** One of BluetoothProfile's STATE_* values. */
    public int getConnectStatus() {
        return state;
    }

    /** Connects to the band whose serial number is given. */
    public void connect(final String serial, final QuanotraDidConnectCallback callback) {
        radio.execute(() -> {
            try {
                Properties p = info();
                if (p.getProperty("serial").equals(serial)) {
                    connected = device(p);
                    state = BluetoothProfile.STATE_CONNECTED;
                    callback.didConnectToWristBand(connected, null);
                    return;
                }
            } catch (IOException e) {
                // not in range
            }
            callback.didConnectToWristBand(null, new Error("Band " + serial + " is not in range"));
        });
    }

    public void disconnect(final QuanotraDidDisconnectCallback callback) {
        radio.execute(() -> {
            QuanotraBleDevice device = connected;
            connected = null;
            state = BluetoothProfile.STATE_DISCONNECTED;
            callback.didDisconnectFromWristBand(device, null);
        });
    }

    /** The folder that requestECGRaw writes the records' files into. */
    public void setECGRawDataFolder(String folder) {
        rawDataFolder = folder;
    }

    /** The band keeps what it was sent in its folder, here profile.txt. */
    public void updateUserProfile(final int age, final float height, final float weight, final boolean isMale,
            final QuanotraSetInfoCallback callback) {
        radio.execute(() -> callback.didReceiveSetInfoFeedback(
                keep("profile.txt", "age=" + age + "\nheight=" + height + "\nweight=" + weight + "\nmale=" + isMale + "\n")));
    }

    /** Kept in datetime.txt. */
    public void updateDateTimeForGoldenEye(final Date date, final TimeZone timeZone, final boolean is12hr,
            final boolean reset, final boolean isUS, final QuanotraSetInfoCallback callback) {
        radio.execute(() -> callback.didReceiveSetInfoFeedback(keep("datetime.txt", "time=" + date.getTime()
                + "\ntimezone=" + timeZone.getID() + "\n12hr=" + is12hr + "\nreset=" + reset + "\nus=" + isUS + "\n")));
    }

    private Error keep(String name, String text) {
        if (connected == null) {
            return notConnected();
        }
        try (PrintWriter out = new PrintWriter(band(name), "UTF-8")) {
            out.print(text);
            return null;
        } catch (IOException e) {
            return new Error(e.getMessage());
        }
    }

    public void requestFirmwareVersionForGoldenEye(final QuanotraFWVersionCallback callback) {
        radio.execute(() -> {
            try {
                if (connected == null) {
                    callback.didReceiveFirmwareVersion(null, notConnected());
                } else {
                    callback.didReceiveFirmwareVersion(info().getProperty("firmware"), null);
                }
            } catch (IOException e) {
                callback.didReceiveFirmwareVersion(null, new Error(e.getMessage()));
            }
        });
    }

    /**
     * sleep.csv, one session a line: start ms, end ms, bed minutes, latency, awaken count,
     * efficiency, period, and optionally the samples as 0 (awake) and 1 (asleep).
     */
    public void requestHistorySleepData(final QuanotraHistorySleepCallback callback) {
        radio.execute(() -> {
            if (connected == null) {
                callback.didReceiveHistorySleep(null, notConnected());
                return;
            }
            List<QuanotraSleepData> nights = new ArrayList<>();
            try {
                File csv = band("sleep.csv");
                for (String line : csv.exists() ? Files.readAllLines(csv.toPath()) : new ArrayList<String>()) {
                    String[] v = line.trim().split(",");
                    if (v.length < 7) {
                        continue;
                    }
                    String samples = v.length > 7 ? v[7].trim() : "";
                    byte[] bits = new byte[(samples.length() + 7) / 8];
                    for (int i = 0; i < samples.length(); i++) {
                        if (samples.charAt(i) == '1') {
                            bits[i / 8] |= 0x80 >> (i % 8);
                        }
                    }
                    nights.add(new QuanotraSleepData(Long.parseLong(v[0].trim()), Long.parseLong(v[1].trim()),
                            Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()), Integer.parseInt(v[4].trim()),
                            Integer.parseInt(v[5].trim()), Integer.parseInt(v[6].trim()), ETimeZone.TimeZone_UNKNOWN,
                            bits, samples.length()));
                }
                callback.didReceiveHistorySleep(nights.toArray(new QuanotraSleepData[0]), null);
            } catch (IOException | RuntimeException e) {
                callback.didReceiveHistorySleep(null, new Error(e.getMessage()));
            }
        });
    }

    /**
     * Sends each record of ecg/ once: writes its files into the folder that setECGRawDataFolder
     * named, hands it over, and moves it to ecg/sent/.
     */
    public void requestECGRaw(final QuanotraGetECGRawDataCallback callback) {
        radio.execute(() -> {
            if (connected == null) {
                callback.didGetECGRawDataBegin(0, notConnected());
                return;
            }
            File[] records = band("ecg").listFiles(File::isFile);
            records = records == null ? new File[0] : records;
            Arrays.sort(records);
            File folder = new File(rawDataFolder == null ? "" : rawDataFolder);
            if (!folder.isDirectory() || !folder.canWrite()) {
                callback.didGetECGRawDataBegin(records.length, new Error("Cannot write to " + rawDataFolder));
                return;
            }
            callback.didGetECGRawDataBegin(records.length, null);
            for (int i = 0; i < records.length; i++) {
                try {
                    callback.didGetECGRawDataReceived(i, send(records[i], folder), null);
                } catch (Exception e) {
                    callback.didGetECGRawDataReceived(i, null, new Error(e.getMessage()));
                }
            }
            callback.didGetECGRawDataFinished(null);
        });
    }

    /** A record's file is named yyyyMMdd_HHmmss_meanHR and holds a line a sample: mV, or raw,filtered. */
    private ECGRawInfo send(File record, File folder) throws Exception {
        String name = record.getName().replaceFirst("\\.[^.]*$", "");
        String[] parts = name.split("_");
        long start = new SimpleDateFormat("yyyyMMddHHmmss").parse(parts[0] + parts[1]).getTime();
        StringBuilder raw = new StringBuilder();
        StringBuilder filtered = new StringBuilder();
        int samples = 0;
        for (String line : Files.readAllLines(record.toPath())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] v = line.split(",");
            raw.append(v[0].trim()).append('\n');
            filtered.append(v[v.length - 1].trim()).append('\n');
            samples++;
        }
        String base = new File(folder, name).getPath();
        Files.write(new File(base + "_ECG_RAW.txt").toPath(), raw.toString().getBytes("UTF-8"));
        Files.write(new File(base + "_ECG_RESULT.txt").toPath(), raw.toString().getBytes("UTF-8"));
        Files.write(new File(base + "_ECG_RESULT_OPT.txt").toPath(), filtered.toString().getBytes("UTF-8"));
        File sent = band("ecg/sent");
        sent.mkdirs();
        Files.move(record.toPath(), new File(sent, record.getName()).toPath());
        return new ECGRawInfo(null, connected.mStrName, start, start + samples * SAMPLE_MS, base + "_ECG_RAW.txt",
                base + "_ECG_RESULT.txt", base + "_ECG_RESULT_OPT.txt", "", Integer.parseInt(parts[2]), 0,
                ETimeZone.TimeZone_UNKNOWN, connected.mStrName);
    }

    /** The band keeps no activity: the answer is an empty week. */
    public void requestSevenDaysActivityData(final QuanotraSevenDaysActivityCallback callback) {
        radio.execute(() -> callback.didReceiveSevenDaysActivityData(
                connected == null ? null : new QuanotraActivityData[0], connected == null ? notConnected() : null));
    }
}
