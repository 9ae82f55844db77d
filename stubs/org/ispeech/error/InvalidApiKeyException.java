/*
 * Stand-in for the iSpeech SDK's InvalidApiKeyException: the cloud speech service can't be had here.
 */
package org.ispeech.error;

public class InvalidApiKeyException extends Exception {
}
