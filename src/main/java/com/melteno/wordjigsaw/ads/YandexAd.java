/*
 * Empty ad class with no fields or methods.
 */
package com.melteno.wordjigsaw.ads;

public class YandexAd {
}
