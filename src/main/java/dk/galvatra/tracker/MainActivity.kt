/*
 * Serves a Flutter method channel that lists paired Bluetooth devices and sends text or jobs to a
 * printer over an RFCOMM socket. The handler set up in init dispatches each call. Listing runs on
 * the calling thread, while both print methods hand the activity, address, payload and result to a
 * PrintTask on a new thread. Every Bluetooth path first checks the connect permission and then
 * gets an enabled adapter, throwing with a Danish message if either is missing. The shared
 * ConnectionFactory is built from createDenverConnection and closed in onDestroy.
 */
package dk.galvatra.tracker

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.denver.printer.ConnectionFactory
import app.denver.printer.PrintTask
import callbacks.FailureRunnable
import io.flutter.embedding.android.FlutterActivity
import java.io.OutputStream
import java.util.UUID

class MainActivity : FlutterActivity() {
    private val channel = "dk.galvatra.tracker/bluetooth_printer"
    /**
     * DenverConnection and sendToPrinter both create their sockets against this same service UUID.
     */
    private val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    @JvmField val connectionFactory = ConnectionFactory(::createDenverConnection)

    init {
        setMethodCallHandler(channel) { method, arguments, result ->
            when (method) {
                "listBondedDevices" -> try {
                    result.success(listBondedDevices())
                } catch (error: Exception) {
                    // Any exception from listing is passed to FailureRunnable together with the
                    // result, including the permission and adapter checks.
                    FailureRunnable(result, error).run()
                }
                "sendToPrinter" -> Thread(PrintTask(this, arguments["address"], arguments["text"], result, 0)).start()
                "print" -> Thread(PrintTask(this, arguments["address"], arguments["job"], result, 1)).start()
                else -> result.error(null, "UNIMPLEMENTED", method)
            }
        }
    }

    companion object {
        const val RESULT_CODE = 0

        @JvmStatic
        private fun getBluetoothAdapter(): BluetoothAdapter {
            // getDefaultAdapter returns null on a device without Bluetooth, which becomes an
            // IllegalStateException here; a disabled adapter fails the same way.
            val adapter = BluetoothAdapter.getDefaultAdapter()
                ?: throw IllegalStateException("Bluetooth er ikke tilgængelig på denne enhed.")
            if (!adapter.isEnabled) throw IllegalStateException("Bluetooth er slået fra.")
            return adapter
        }
    }

    private fun createDenverConnection(address: String): DenverConnection = DenverConnection(address)

    /**
     * The RFCOMM socket to a paired printer, made after sendToPrinter's checks; ConnectionFactory
     * connects it under its deadline.
     */
    inner class DenverConnection(address: String) {
        // Assigned once in init; nothing in this class connects it.
        @JvmField val socket: BluetoothSocket

        init {
            if (!hasBluetoothPermission()) {
                throw SecurityException("Bluetooth-tilladelse mangler. Giv appen Bluetooth-adgang i Android-indstillinger.")
            }
            val adapter = getBluetoothAdapter()
            // Discovery is cancelled before the socket is made, because an ongoing scan slows
            // Bluetooth connections.
            adapter.cancelDiscovery()
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(uuid)
        }
    }

    private fun listBondedDevices(): List<Map<String, String>> {
        if (!hasBluetoothPermission()) {
            throw SecurityException("Bluetooth-tilladelse mangler. Giv appen Bluetooth-adgang i Android-indstillinger.")
        }
        val adapter = getBluetoothAdapter()
        // Devices with null names sort first and then get the placeholder name; every name is
        // trimmed of surrounding spaces.
        return adapter.bondedDevices
            .sortedBy { it.name }
            .map {
                mapOf(
                    "name" to (it.name ?: "Bluetooth printer").trim(),
                    "address" to it.address
                )
            }
    }

    override fun onDestroy() {
        // The factory is closed before the superclass teardown runs.
        connectionFactory.close()
        super.onDestroy()
    }

    private fun hasBluetoothPermission(): Boolean {
        // Before Android 12, BLUETOOTH_CONNECT is not a runtime permission, so the check always
        // passes there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun sendToPrinter(address: String, text: String) {
        if (!hasBluetoothPermission()) {
            throw SecurityException("Bluetooth-tilladelse mangler. Giv appen Bluetooth-adgang i Android-indstillinger.")
        }
        val adapter = getBluetoothAdapter()
        val device = adapter.getRemoteDevice(address)
        adapter.cancelDiscovery()

        var socket: BluetoothSocket? = null
        var outputStream: OutputStream? = null
        try {
            socket = device.createRfcommSocketToServiceRecord(uuid)
            // connect blocks until the link is made or fails; a failure throws, and the finally
            // block still runs.
            socket.connect()

            outputStream = socket.outputStream
            // A CR LF is appended and the text is UTF-8 encoded, so "Hi" becomes the bytes 48 69
            // 0D 0A.
            outputStream.write("$text\r\n".toByteArray(Charsets.UTF_8))
            outputStream.flush()
            Thread.sleep(650)
        } finally {
            // The stream is closed before the socket, each in its own try. A failure closing one
            // still lets the other close, and close errors never replace an exception from the try
            // block.
            try {
                outputStream?.close()
            } catch (ignored: Exception) {
            }
            try {
                socket?.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
