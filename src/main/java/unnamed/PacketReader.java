/*
 * A background thread that reads a stream into a Buffer and parses two kinds of framed content out
 * of it. On each read it first scans a snapshot for control messages between head and tail markers
 * and splits their text on '#'. For a message on the current channel, it updates shared static
 * state according to a numeric type. It then repeatedly takes fixed-size audio frames that follow
 * an audio marker, records any frame info found before the marker, decodes the audio and hands it
 * to the playback thread. The loop ends when stopped is seen, the stream ends, or an IOException
 * or NullPointerException reaches the outer handler.
 */
package unnamed;

import com.ralnetro.Mute;
import com.ralnetro.RalneTro;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Read input Stream
 */
final public class PacketReader extends Thread {

    private InputStream input;
    private PlaybackThread player;
    /**
     * This flag is checked only between reads, so a thread blocked in read stops only after that
     * read returns.
     */
    public volatile boolean stopped = false;
    public long activeTime;

    /**
     * This is created in run, so it is null until the thread starts; clearBuffer checks for that.
     */
    public Buffer buffer;
    private byte[] readBuf;

    public PacketReader(InputStream theInputTcp, PlaybackThread thePlayer) {
        this.input = theInputTcp;
        this.player = thePlayer;
    }

    /**
     * A straightforward search that returns the first index at or after fromIndex where
     * searchBytes occurs, or -1. For example, searching {2,3} in {1,2,3} from 0 returns 1. If
     * fromIndex is past the last possible start, the loop never runs and -1 is returned.
     */
    private static int indexOf(byte[] source, byte[] searchBytes, int fromIndex) {
        try {
            for (int i = fromIndex; i <= source.length - searchBytes.length; i++) {
                int j = 0;
                for (; j < searchBytes.length; j++) {
                    if (source[i + j] != searchBytes[j]) {
                        break;
                    }
                }
                if (j == searchBytes.length) {
                    return i;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Empties the queue by resetting size alone; the old bytes stay in the array but lie beyond
     * size, and later appends overwrite them.
     */
    public final void clearBuffer() {
        if (buffer != null) {
            buffer.size = 0;
        }
    }

    @Override
    final public void run() {

        this.buffer = new Buffer();
        // 65000 bytes fit within Buffer's 65534, so one read always fits into an empty queue.
        this.readBuf = new byte[65000];
        int bytesRead = -1;

        while (!stopped) {
            try {
                // Blocks until at least one byte arrives or the stream ends, in which case read
                // returns -1.
                bytesRead = input.read(readBuf, 0, readBuf.length);

                if (bytesRead != -1) {

                    if (bytesRead > 0) {
                        // append adds nothing and returns false when the bytes would exceed the
                        // queue's capacity.
                        buffer.append(readBuf, bytesRead);
                    }

                    byte[] data = buffer.copyAll();

                    // pos holds the last head that was handled; each search starts one past it so
                    // the loop always moves forward.
                    int pos = -1;
                    while (true) {
                        int headPos = indexOf(data, RalneTro.controlHead, pos + 1);

                        // Because pos starts at -1 and only grows, this test also rejects -1 (head
                        // not found).
                        if (headPos > pos) {
                            int tailPos = indexOf(data, RalneTro.controlTail, headPos);

                            if (tailPos > headPos) {
                                // When a second head lies before the tail, parsing starts from
                                // that later head. For example, heads at 10 and 40 with a tail at
                                // 60 are parsed from 40.
                                int nextHeadPos = indexOf(data, RalneTro.controlHead, headPos + 1);
                                if (nextHeadPos > headPos && nextHeadPos < tailPos) {
                                    headPos = nextHeadPos;
                                }
                                String str = "";

                                // Copies from 3 bytes after headPos up to just before tailPos, one
                                // char per byte. For example, a head at 10 and a tail at 20 give
                                // bytes 13 to 19, which is seven chars.
                                for (int i = 0; i < (tailPos - headPos) - 3; i++) {
                                    try {
                                        str += (char) data[i + headPos + 3];
                                    } catch (ArrayIndexOutOfBoundsException aoe) {
                                        aoe.printStackTrace();
                                    }
                                }
                                // A message with too few fields makes later parts[n] reads throw
                                // ArrayIndexOutOfBoundsException, which the handlers around each
                                // step catch and print.
                                String[] parts = str.split("#");
                                // packetRcvd = parts[0], namaRcvd = parts[1], phoneNumRcvd = parts[2], channelRcvd = parts[3], typeRcvd = parts[4], dataRcvd = parts[5], parts[6] = xPubRcvd;

                                try {
                                    // The value is parsed only to check it; a non-numeric field 0
                                    // is logged and processing carries on.
                                    Long.parseLong(parts[0]); // [0] p (packet)
                                } catch (NumberFormatException nf) {
                                    System.out.println("");
                                    nf.printStackTrace();
                                }
                                // These defaults stay if a field is missing or won't parse. Type 0
                                // matches none of the branches below.
                                long channelRcvd = 0;
                                int typeRcvd = 0;
                                String namaRcvd = "";
                                String numRcvd = "";

                                // The first failure here skips the rest of this block. A bad
                                // channel number is logged on its own and leaves the channel at 0
                                // while the type is still parsed, but a missing parts[3] skips the
                                // type as well.
                                try {
                                    namaRcvd = parts[1];
                                    numRcvd = parts[2];

                                    String channelStr = parts[3];
                                    try {
                                        channelRcvd = Long.parseLong(channelStr); // [3] Channel ID
                                    } catch (NumberFormatException nf) {
                                        System.out.println("");
                                        nf.printStackTrace();
                                    }

                                    String typeStr = parts[4];
                                    typeRcvd = Integer.parseInt(typeStr); // [4] packet type
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                if (channelRcvd == RalneTro.channelId) {
                                    if (!RalneTro.deactivated) { // not deactivated from server
                                        // Drops every queued byte, audio included. Later control
                                        // messages are still parsed in this pass, because the loop
                                        // reads the data snapshot.
                                        clearBuffer();
                                        if (typeRcvd == 1) { // TX
                                            String data1 = "";
                                            try {
                                                data1 = parts[5];
                                            } catch (Exception e) {
                                            }

                                            // Otherwise a type 1 message that carries data is
                                            // ignored.
                                            if (RalneTro.privateAllowed || data1.isEmpty()) { // private (modulasi) or no data
                                                RalneTro.receiving = true;
                                                RalneTro.currentPacket = parts[0];
                                                RalneTro.speakerNumber = numRcvd;
                                                RalneTro.lastSpeakerNumber = numRcvd;
                                                RalneTro.speakerData = data1;
                                                // With data, the speaker details are set and a
                                                // refresh follows. Without data, a numbered line is
                                                // added to the log; for example, the third such
                                                // message adds "3. <number> <name>".
                                                if (data1.length() > 0) {
                                                    RalneTro.speakerName = parts[1];
                                                    RalneTro.speakerNumber = numRcvd;
                                                    RalneTro.refresh();
                                                } else {
                                                    RalneTro.speakerCount++;
                                                    RalneTro.speakerLog += RalneTro.speakerCount + ". " + numRcvd + " " + parts[1] + "\n";
                                                    RalneTro.notifyChange();
                                                }
                                            }
                                        } else if (typeRcvd == 2) { // BCASTING START
                                            RalneTro.broadcastStartTime = new Date().toString();
                                            // A non-numeric parts[5] throws here and is caught
                                            // below, so none of the later broadcast flags are set.
                                            RalneTro.broadcastNumber = Integer.parseInt(parts[5]);
                                            RalneTro.broadcasting = true;
                                            RalneTro.broadcastActive = true;
                                            RalneTro.recorder.recording = true;
                                            RalneTro.setTalking(false);
                                            RalneTro.talking = false;
                                            // With only six fields this throws after the flags
                                            // above have already been set.
                                            RalneTro.broadcasterKey = parts[6]; // xPubRcvd
                                            RalneTro.broadcasterLabel = parts[1] + " (" + numRcvd + ")";
                                            RalneTro.onBroadcastStart();
                                        } else if (typeRcvd == 3) { // BCASTING STOP
                                            RalneTro.broadcasting = false;
                                            RalneTro.broadcastActive = false;
                                            Mute.getInstance().finish();
                                        } else if (typeRcvd == 4) { // CLEAR
                                            RalneTro.refresh();
                                            RalneTro.notice = parts[5];
                                            RalneTro.noticeShown = false;
                                        } else if (typeRcvd == 5) { //stream Message
                                            RalneTro.streamMessage = parts[5];
                                        } else if (typeRcvd == 6) { // UNSUBSCRIBED
                                            RalneTro.recorder.recording = true;
                                            RalneTro.setTalking(false);
                                            RalneTro.talking = false;
                                        } else if (typeRcvd == 7) { //masuk
                                            RalneTro.entryCounter = 0;
                                            // The status shows the second '='-separated piece; for
                                            // example, "a=b" gives "Masuk: b". With no '=', the
                                            // exception is swallowed and statusText is left as it
                                            // was.
                                            String[] entryParts = parts[5].split("=");
                                            try {
                                                RalneTro.statusText = "Masuk: " + entryParts[1];
                                            } catch (Exception ex) { }
                                        } else if (typeRcvd == 8) { // beep
                                            RalneTro.beep();
                                            RalneTro.statusText = "BEEP";
                                        } else if (typeRcvd == 9) { // aktif modulasi atau private
                                            try {
                                                // Takes effect only when parts[5] equals the current
                                                // channelMode. The status text then depends on
                                                // whether that mode is 300.
                                                int chan = Integer.parseInt(parts[5]);
                                                if (chan == RalneTro.channelMode) {
                                                    RalneTro.refresh();
                                                    RalneTro.privateAllowed = true;
                                                    RalneTro.statusText = (RalneTro.channelMode == 300) ? "Modulasi Aktif" : "Ijin Private Aktif";
                                                }
                                            } catch (NumberFormatException n) {
                                                n.printStackTrace();
                                            }
                                        } else if (typeRcvd == 10) { // off modulasi atau private
                                            RalneTro.refresh();
                                            RalneTro.privateAllowed = false;
                                            RalneTro.privateText = "";
                                            RalneTro.statusText = (RalneTro.channelMode == 300) ? "Modulasi OFF" : "Private OFF";
                                            RalneTro.recorder.recording = true;
                                            RalneTro.setTalking(false);
                                            RalneTro.talking = false;
                                        } else if (typeRcvd == 11) { // sync channel
                                            try {
                                                // A non-numeric value keeps the old mode without any
                                                // log.
                                                RalneTro.channelMode = Integer.parseInt(parts[5]);
                                            } catch (NumberFormatException n) { }
                                        } else if (typeRcvd == 12) { // <Visual> pelapor approved untuk bicara 
                                            RalneTro.speakApproved = true;
                                            RalneTro.requestId = parts[5];
                                            RalneTro.reporterNumber = numRcvd;
                                            RalneTro.reporterName = parts[1];
                                            RalneTro.refresh();
                                        } else if (typeRcvd == 13) { // <Visual> pelapor disuruh tunggu
                                            RalneTro.waitRequested = true;
                                            RalneTro.waitText = "";
                                            RalneTro.reporterNumber = numRcvd;
                                            RalneTro.reporterName = parts[1];
                                        } else if (typeRcvd == 14) { // POINT USER INFO
                                            try {
                                                RalneTro.points = Integer.parseInt(parts[5]);
                                            } catch (NumberFormatException nf) { }
                                        } else if (typeRcvd == 15) { // POINT BONUS USER INFO
                                            RalneTro.notifyChange();
                                            // Only the piece before the first ':' is added. For
                                            // example, points 50 and "20:x" give 70. A non-numeric
                                            // piece throws after bonusTimer is already set to 10.
                                            String[] bonusParts = parts[5].split(":");
                                            RalneTro.bonusTimer = 10;
                                            RalneTro.points = RalneTro.points + Integer.parseInt(bonusParts[0]);
                                            RalneTro.notice = "Anda mendapatkan Bonus Poin dari: " + parts[2] + " " + parts[1];
                                            RalneTro.noticeShown = false;
                                            RalneTro.bonusReceived = true;
                                        }else if(typeRcvd == 16){ // pesan poin
                                            if (RalneTro.channelMode != 300 && RalneTro.channelMode != 284) {
                                                RalneTro.onPointMessage();
                                                RalneTro.pointMessage = namaRcvd + ":" + parts[5];
                                                RalneTro.pointMessagePending = true;
                                                RalneTro.pointNotice = "Anda mendapat poin";
                                            }
                                        }else if(typeRcvd == 18){ // ACK dari PING server
                                            RalneTro.onPingAck();
                                        } else if (typeRcvd == 99) { // kill process
                                            // Ends the whole application process at once, this
                                            // thread included.
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }
                                } // else do nothing
                                } catch (ArrayIndexOutOfBoundsException aoe) {
                                    aoe.printStackTrace();
                                } catch (NumberFormatException nf) {
                                    nf.printStackTrace();
                                }
                            } else {
                                // If a head has no tail yet, control parsing stops and the bytes
                                // stay queued, so the tail can complete the message after a later
                                // read.
                                break;
                            }
                            pos = headPos;
                        } else {
                            break;
                        }
                    }

                    while (true) {
                        // The search starts again from 0 on each pass, because discard shifts the
                        // remaining bytes to the front.
                        int startPos = indexOf(buffer.copyAll(), RalneTro.audioMarker, 0);

                        if (startPos < 0) {
                            // no audio left; an end marker at the front plays the closing tone
                            if (buffer.copyAll().length > 0) {
                                byte[] remaining = buffer.copyAll();
                                try {
                                    // With no audio marker left, a queue that begins with the
                                    // three end-marker bytes queues the closing tone for the
                                    // current sample rate and is then emptied. Rates other than
                                    // 11025 and 16000 get no tone but still empty the queue.
                                    if (remaining[0] == RalneTro.endMarker[0] && remaining[1] == RalneTro.endMarker[1] && remaining[2] == RalneTro.endMarker[2]) {
                                        if (RalneTro.sampleRate == 11025) {
                                            player.pushToBuffer(RalneTro.endTone11025, RalneTro.endTone11025.length);
                                        } else if (RalneTro.sampleRate == 16000) {
                                            player.pushToBuffer(RalneTro.endTone16000, RalneTro.endTone16000.length);
                                        }
                                        buffer.size = 0;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }

                        byte[] data2 = buffer.copyAll();

                        // A frame needs 2056 bytes from the marker on: the 8 bytes skipped at the
                        // marker plus 2048 bytes of audio. A partial frame stays queued for the
                        // next read.
                        if ((data2.length - startPos) < 1024 * 2 + 8) {
                            break;
                        }

                        // Frame info counts only when both its head and its tail lie before the
                        // audio marker and the tail comes after the head. Here the head and tail
                        // are searched from index 0.
                        int infoStartPos = indexOf(data2, RalneTro.frameInfoHead, 0);

                        if (infoStartPos >= 0 && infoStartPos < startPos) {
                            int infoEndPos = indexOf(data2, RalneTro.frameInfoTail, 0);

                            if (infoEndPos >= 0 && infoEndPos < startPos && infoEndPos > infoStartPos) {
                                int nextInfoStartPos = indexOf(data2, RalneTro.frameInfoHead, infoStartPos + 1);
                                if (nextInfoStartPos > infoStartPos && nextInfoStartPos < infoEndPos) {
                                    infoStartPos = nextInfoStartPos;
                                }
                                String str = "";

                                // The same 3-byte skip after the head that the control messages
                                // use.
                                for (int i = 0; i < (infoEndPos - infoStartPos) - 3; i++) {
                                    try {
                                        str += (char) data2[i + infoStartPos + 3];
                                    } catch (ArrayIndexOutOfBoundsException aoe) {
                                        aoe.printStackTrace();
                                    }
                                }

                                String[] parts2 = str.split("#");

                                try {
                                    // Passes the fields in the order third, first, second. If any
                                    // field is missing, a placeholder frame ("", "", "0") is
                                    // recorded instead, so each info block yields exactly one
                                    // entry.
                                    RalneTro.addFrameInfo(new AudioFrame(parts2[2], parts2[0], parts2[1]));
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                    RalneTro.addFrameInfo(new AudioFrame("", "", "0"));
                                }
                            }
                        }

                        // 1024*8/4 = 2048 encoded bytes, which matches the length required above.
                        byte[] encodedAudio = new byte[1024 * 8 / 4];
                        for (int i = 0; i < encodedAudio.length; i++) {
                            encodedAudio[i] = data2[i + startPos + 8];
                        }

                        try {
                            // The frame is discarded before decoding, so a frame that fails to
                            // decode is lost rather than retried. For example, a marker at 100
                            // discards 100+2048+8 = 2156 bytes, including any bytes before the
                            // marker.
                            buffer.discard(startPos + encodedAudio.length + 8);

                            byte[] decodedAudio = AudioDecoder.decode(encodedAudio);
                            // The decoded length is passed as 8192, four times the encoded size.
                            player.pushToBuffer(decodedAudio, 1024 * 8);
                        } catch (Exception ex) { 
                            try {
                                ex.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException abe) {
                                abe.printStackTrace();
                                buffer.size = 0;
                            }
                        }
                    }
                    // More than 4112 leftover bytes after the audio loop means an unfinished
                    // control message or stray data, so the whole queue is dropped.
                    if (buffer.size > 1024 * 4 + 16) {
                        buffer.size = 0;
                    }
                } else {
                    // At the end of the stream, run returns without closing the stream or
                    // notifying the player.
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                break;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                break;
            }

        }
    }

}
