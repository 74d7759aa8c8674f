/*
 * Adds the id of the container the key pair went into; until it is set, containerID reads as an
 * empty string.
 */
package com.alderel.scsk;

/**
 * Answer of a key pair generation: data holds the protected key, containerID the new container.
 */
public class AlderelCryptoDeviceGenKeyPairResponse extends AlderelCryptoDeviceResponse {
    public String containerID = "";
}
