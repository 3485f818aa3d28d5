/*
 * Subclasses FileProvider with no added behaviour, giving the app its own provider class.
 */
package com.renrerex.lawyerestation.provider;

import androidx.core.content.FileProvider;

public class LSBJFileProvider extends FileProvider {
}
