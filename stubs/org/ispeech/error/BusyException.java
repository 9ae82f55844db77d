/*
 * Stand-in for the iSpeech SDK's BusyException: the cloud speech service can't be had here.
 */
package org.ispeech.error;

public class BusyException extends Exception {
}
