/*
 * Stand-in for the iSpeech SDK's NoNetworkException: the cloud speech service can't be had here.
 */
package org.ispeech.error;

public class NoNetworkException extends Exception {
}
