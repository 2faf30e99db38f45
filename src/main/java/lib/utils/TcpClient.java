/*
 * Maintains one TCP connection whose messages are framed as a 4-byte big-endian length followed by
 * that many UTF-8 bytes. connect opens the socket on a background thread and then starts a receive
 * thread, and send writes each frame on its own thread. Results reach the caller only through the
 * registered OnCallBackListener.
 */
package lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TcpClient {

    DataInputStream dataInputStream;
    DataOutputStream dataOutputStream;

    OnCallBackListener onCallBackListener = null;
    Socket socket;

    String ip;
    int port;

    public TcpClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void connect() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // connect returns at once; success arrives through onConnect, and any connection
                // or stream failure arrives through onError with the exception message, which may
                // be null.
                socket = new Socket();
                InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);

                try {
                    socket.connect(inetSocketAddress);

                    dataOutputStream = new DataOutputStream(socket.getOutputStream());
                    dataInputStream = new DataInputStream(socket.getInputStream());

                    // The receive thread starts before onConnect is called, so onReceive may run
                    // before or alongside onConnect.
                    new ReceiveThread().start();

                    onCallBackListener.onConnect(socket);

                } catch (Exception e) {
                    onCallBackListener.onError(socket, e.getMessage());
                }
            }
        }).start();
    }

    public void disconnect() {
        try {
            // Closing the socket also makes the receive thread's blocked read fail, and that
            // failure is reported through onError.
            socket.close();
        } catch (IOException e) {
            onCallBackListener.onError(socket, e.getMessage());
        }
    }

    public void send(final String sendMsg) {

        // Each send uses its own thread, so concurrent sends are not ordered, but each frame is
        // written whole before the next one starts.
        Thread thread = new Thread() {
            public void run() {
                try {
                    synchronized (TcpClient.this) {
                        writeUTF8(sendMsg, dataOutputStream);
                    }
                } catch (Exception e) {
                    onCallBackListener.onError(socket, e.getMessage());
                }
            }
        };
        thread.start();
    }

    // Writes a length-prefixed UTF-8 string
    public void writeUTF8(String s, DataOutput dataOutput) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // The prefix counts bytes, not characters: "hé" encodes to 3 bytes, so its frame is 00 00
        // 00 03 followed by those 3 bytes.
        dataOutput.writeInt(bytes.length);
        dataOutput.write(bytes);
    }

    // Reads a length-prefixed UTF-8 string
    public String readUTF8(DataInput dataInput) throws IOException {
        int length = dataInput.readInt();
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        // The buffer is capped at 8192 bytes, so a length of 20000 is read as 8192, 8192 and 3616
        // bytes, and a length of 0 skips the loop and yields an empty string.
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while (remaining > 0) {
            int chunk = Math.min(remaining, buffer.length);
            // readFully blocks until the whole chunk arrives and throws EOFException if the stream
            // ends mid-frame.
            dataInput.readFully(buffer, 0, chunk);
            bytes.write(buffer, 0, chunk);
            remaining -= chunk;
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    class ReceiveThread extends Thread implements Runnable {

        @Override
        public void run() {

            try {
                // The loop runs until a read throws, for example when the peer closes the stream
                // or disconnect closes the socket; each message is passed to onReceive on this
                // thread.
                while (true) {
                    String msg = readUTF8(dataInputStream);
                    if (msg == null) break;
                    onCallBackListener.onReceive(msg);
                }
            } catch (Exception e) {
                onCallBackListener.onError(socket, e.getMessage());
            }
        }

    }

    /**
     * Must be called before connect, send or disconnect, because every callback site calls the
     * listener without a null check.
     */
    public void setOnTcpClientListener(OnCallBackListener onCallBackListener) {
        this.onCallBackListener = onCallBackListener;
    }

    public interface OnCallBackListener {
        void onConnect(Socket socket);
        void onReceive(String response);
        void onError(Socket socket, String message);
    }


}
