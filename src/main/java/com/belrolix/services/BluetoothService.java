/*
 * Drives one printer connection through the states NONE, CONNECTING and CONNECTED, and reports
 * each change to the handler. connect() cancels any live threads and starts a ConnectThread, which
 * opens the socket off the caller's thread. On success, connected() hands the streams to a
 * ConnectedThread, which reads in a loop and writes through its own single worker. The service's
 * monitor guards state and both thread fields. The worker threads call back through synchronized
 * methods that first check the thread is still current, so a cancelled thread cannot overwrite
 * newer state.
 */
package com.belrolix.services;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belrolix.core.ImprimirActivity;
import com.belrolix.helpers.LogHelper;
import com.belrolix.novotaxi.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Enlace Bluetooth con la impresora: un socket RFCOMM con el perfil de puerto serie (SPP).
 * Informa al Handler con los códigos de ImprimirActivity: MESSAGE_STATE_CHANGE (arg1 = estado),
 * MESSAGE_READ (arg1 = bytes, obj = String), MESSAGE_WRITE, MESSAGE_DEVICE_NAME (clave
 * DEVICE_NAME) y MESSAGE_TOAST (clave TOAST).
 */
public class BluetoothService {

    private static final String TAG = "BluetoothService";

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;       // sin conexión
    public static final int STATE_LISTEN = 1;     // en espera, sin conexión
    public static final int STATE_CONNECTING = 2; // conectando con la impresora
    public static final int STATE_CONNECTED = 3;  // conectado a la impresora

    private Context context = null;
    private Handler handler = null;
    /**
     * Read and changed only under the instance lock. Every change goes through setState so the
     * handler sees it.
     */
    private int state = STATE_NONE;
    /**
     * At most one of these two fields is non-null at a time: cancelThreads clears both, and
     * connected() clears this one before setting connectedThread.
     */
    private ConnectThread connectThread = null;
    private ConnectedThread connectedThread = null;

    public BluetoothService(Context context, Handler handler) {

        this.context = context;
        this.handler = handler;

    }

    public synchronized int getState() {

        return state;

    }

    /**
     * Sends the new state in arg1 and -1 in arg2. Because it runs under the lock, the messages
     * queue in the same order as the state changes.
     */
    private synchronized void setState(int state) {

        LogHelper.i(TAG, "Estado: " + this.state + " -> " + state);
        this.state = state;
        handler.obtainMessage(ImprimirActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();

    }

    /**
     * Cierra cualquier conexión y queda en espera (STATE_LISTEN). No abre un socket servidor.
     */
    public synchronized void start() {

        // The threads are cancelled before the state changes. A late callback from one of them
        // then finds it is no longer current and stays silent.
        cancelThreads();
        setState(STATE_LISTEN);

    }

    public synchronized void stop() {

        cancelThreads();
        setState(STATE_NONE);

    }

    /**
     * Conecta con el dispositivo en un hilo aparte. El estado pasa a STATE_CONNECTING antes de
     * volver.
     */
    public synchronized void connect(BluetoothDevice device) {

        // Cancelling first means a second connect() abandons the earlier attempt. The old socket
        // is closed, and connectionFailed ignores that thread because connectThread now points to
        // the new one.
        cancelThreads();
        setState(STATE_CONNECTING);
        connectThread = new ConnectThread(device);
        connectThread.start();

    }

    /**
     * Envía los bytes a la impresora. Sin conexión no hace nada.
     */
    public void write(byte[] out) {

        ConnectedThread r;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                LogHelper.e(TAG, "write sin conexion");
                return;
            }
            // The thread is taken under the lock but written to outside it. If it is cancelled in
            // between, its executor rejects the task and ConnectedThread.write only logs it.
            r = connectedThread;
        }
        r.write(out);

    }

    private synchronized void cancelThreads() {

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

    }

    /**
     * Reached from ConnectThread while it holds the service lock and is still current. The device
     * name is sent before the CONNECTED state, so the handler has the name when it sees that
     * state.
     */
    private synchronized void connected(BluetoothSocket socket, InputStream inStream, OutputStream outStream, BluetoothDevice device) {

        connectThread = null;
        connectedThread = new ConnectedThread(socket, inStream, outStream);
        connectedThread.start();

        Message msg = handler.obtainMessage(ImprimirActivity.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(ImprimirActivity.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);

        setState(STATE_CONNECTED);

    }

    /**
     * Solo informa si el hilo sigue siendo el actual: uno cancelado termina en silencio.
     */
    private synchronized void connectionFailed(ConnectThread thread) {

        // Fails for a thread that connect() replaced or cancelThreads() cleared. That failure is
        // expected and must not reset the newer state to NONE.
        if (connectThread != thread) return;
        connectThread = null;

        sendToast(context.getResources().getString(R.string.bt_msg_conexion_fallida));
        setState(STATE_NONE);

    }

    private synchronized void connectionLost(ConnectedThread thread) {

        // The reader loop and a failed write can both land here. The first call clears the field,
        // so the second returns early and only one toast is shown.
        if (connectedThread != thread) return;
        connectedThread = null;
        // Closes the socket and stops the writer, so whichever side did not fail stops as well.
        thread.cancel();

        sendToast(context.getResources().getString(R.string.bt_msg_conexion_perdida));
        setState(STATE_NONE);

    }

    /**
     * Not synchronized itself; its only callers are the two synchronized failure paths.
     */
    private void sendToast(String text) {

        Message msg = handler.obtainMessage(ImprimirActivity.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(ImprimirActivity.TOAST, text);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * Abre el socket con la impresora; connect() bloquea hasta conectar o fallar.
     */
    private class ConnectThread extends Thread {

        private final BluetoothDevice device;
        private volatile BluetoothSocket socket = null;
        /**
         * Volatile because cancel() runs on a different thread from run().
         */
        private volatile boolean cancelado = false;

        ConnectThread(BluetoothDevice device) {

            this.device = device;

        }

        public void run() {

            InputStream inStream;
            OutputStream outStream;

            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // cancel() may run before the socket exists, when cerrar() has nothing to close.
                // This check stops the attempt instead of blocking in connect().
                if (cancelado) throw new IOException("Conexion cancelada");
                // Blocks until connected. A cancel() from another thread closes the socket, which
                // makes this throw IOException.
                socket.connect();
                inStream = socket.getInputStream();
                outStream = socket.getOutputStream();
            } catch (IOException e) {
                LogHelper.e(TAG, "No se pudo conectar: " + e.getMessage());
                cerrar();
                // The socket is already closed. connectionFailed decides whether this failure is
                // still reported.
                connectionFailed(this);
                return;
            }

            // Holding the service lock makes the currency check and the hand-off atomic with
            // cancelThreads(). A cancel lands either before this block, which then closes the
            // socket, or after it, which then cancels the new ConnectedThread.
            synchronized (BluetoothService.this) {
                // Cancelado mientras conectaba.
                if (connectThread != this) {
                    cerrar();
                    return;
                }
                connected(socket, inStream, outStream, device);
            }

        }

        void cancel() {

            cancelado = true;
            cerrar();

        }

        private void cerrar() {

            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                LogHelper.e(TAG, "close: " + e.getMessage());
            }

        }

    }

    /**
     * Lee lo que envía la impresora; las escrituras van en orden por un hilo propio, para no
     * bloquear al que llama.
     */
    private class ConnectedThread extends Thread {

        private final BluetoothSocket socket;
        private final InputStream inStream;
        private final OutputStream outStream;
        /**
         * One worker keeps the writes in call order. Once cancel() shuts it down, new writes are
         * rejected.
         */
        private final ExecutorService escritor = Executors.newSingleThreadExecutor();
        private volatile boolean cancelado = false;

        ConnectedThread(BluetoothSocket socket, InputStream inStream, OutputStream outStream) {

            this.socket = socket;
            this.inStream = inStream;
            this.outStream = outStream;

        }

        public void run() {

            // Each read yields at most 1024 bytes and becomes one MESSAGE_READ, so a longer reply
            // arrives as several messages.
            byte[] buffer = new byte[1024];

            while (!cancelado) {
                try {
                    int bytes = inStream.read(buffer);
                    // -1 means the stream was closed from the printer's side. It is treated like a
                    // read error so connectionLost runs.
                    if (bytes < 0) throw new IOException("Fin de la conexion");
                    // Drops data read while a cancel was under way instead of reporting it.
                    if (cancelado) break;
                    handler.obtainMessage(ImprimirActivity.MESSAGE_READ, bytes, -1, new String(buffer, 0, bytes)).sendToTarget();
                } catch (IOException e) {
                    LogHelper.e(TAG, "read: " + e.getMessage());
                    // After a cancel, the read fails here as well. connectionLost then sees this
                    // thread is no longer current and does nothing.
                    connectionLost(this);
                    break;
                }
            }

        }

        void write(final byte[] buffer) {

            try {
                escritor.execute(new Runnable() {
                    public void run() {
                        try {
                            outStream.write(buffer);
                            outStream.flush();
                            // The handler gets the very array that was written, with its length in
                            // arg1.
                            handler.obtainMessage(ImprimirActivity.MESSAGE_WRITE, buffer.length, -1, buffer).sendToTarget();
                        } catch (IOException e) {
                            LogHelper.e(TAG, "write: " + e.getMessage());
                            connectionLost(ConnectedThread.this);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                LogHelper.e(TAG, "write tras cerrar la conexion");
            }

        }

        void cancel() {

            cancelado = true;
            // shutdown() lets queued writes run but rejects new ones. Closing the socket then
            // makes the blocking read and any later write fail.
            escritor.shutdown();
            try {
                socket.close();
            } catch (IOException e) {
                LogHelper.e(TAG, "close: " + e.getMessage());
            }

        }

    }

}
