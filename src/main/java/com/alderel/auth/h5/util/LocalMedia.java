/*
 * Marker type with no fields; its fixed serialVersionUID keeps serialized instances readable
 * across builds.
 */
package com.alderel.auth.h5.util;

import java.io.Serializable;

/**
 * One picked media item, as carried in the selection extra that obtainMultipleResult reads.
 */
public class LocalMedia implements Serializable {
    private static final long serialVersionUID = 1L;
}
