/**
 * Version metadata for the com.galveren package is declared once here.
 */
@VersionAnnotation(version = "1.0.2", date = "11/22/10")
package com.galveren;

import com.melrotia.util.VersionAnnotation;
