/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.elmetec.view;

public class TelBoothPlayAudioView {
}
