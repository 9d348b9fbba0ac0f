package com.taltelin.hohoapp.model.registerdevice;

import java.io.Serializable;

/**
 * Gson model of the register-device answer. The app only checks that one arrived, so it reads no
 * field of it.
 */
public class RegisterDeviceResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
