/*
 * Three outcome levels that an import or export response can report.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.resourceimportexport;

public enum ResponseType {
     OK, WARNING, ERROR
}
