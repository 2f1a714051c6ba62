/*
 * Declares an empty model class with no fields or methods.
 */
package com.lorbevo.temperature.model;

public class BlueTooth {
}
