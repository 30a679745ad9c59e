/*
 * An empty serializable marker type; @Keep stops code shrinking from removing it.
 */
package net.fenletix.utils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class DefaultSetting implements Serializable {

  private static final long serialVersionUID = 1L;
}
