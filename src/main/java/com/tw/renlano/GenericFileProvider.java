/*
 * Extends FileProvider without adding or overriding anything, so it behaves exactly as
 * FileProvider.
 */
package com.tw.renlano;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
