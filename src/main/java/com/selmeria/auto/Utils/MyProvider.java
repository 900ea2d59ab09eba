/*
 * Subclasses FileProvider without changes, giving it its own class name.
 */
package com.selmeria.auto.Utils;

import androidx.core.content.FileProvider;

public class MyProvider extends FileProvider{
}
