/*
 * OK button of the port dialog. It validates the entered text and starts the server on success, or
 * reports a port error.
 */
package com.valranex;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valranex.util.EmuUtils;
import com.matsuemulator.psx.R;

class PortInputListener implements DialogInterface.OnClickListener {
    final NetplayManager manager;
    final EditText portInput;

    PortInputListener(NetplayManager manager, EditText portInput) {
        this.manager = manager;
        this.portInput = portInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        String portString = portInput.getText().toString();
        // Stays true unless the server was started, so both non-integer text and values of 65536
        // or more report the error. For example, "70000" fails and "51111" starts the server.
        boolean portError = true;

        if (EmuUtils.isInteger(portString)) {

            if (Integer.parseInt(portString) < 65536) {
                // The port is set before startServer because startServer builds the NetworkServer
                // from manager.port.
                manager.port = Integer.parseInt(portString);
                manager.startServer();
                portError = false;
            }
        }

        if (portError) {
            manager.statusListener.showMessage(manager.context.getString(R.string.settings_netplay_port_number_is_error));
        }
    }
}
