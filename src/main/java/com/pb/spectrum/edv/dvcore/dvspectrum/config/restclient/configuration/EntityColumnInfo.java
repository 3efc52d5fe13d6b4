package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

/**
 * Mutable column description that implements the platform's EntityItemColumn, carrying a name and
 * three type names (native, runtime and spectrum), all as plain Strings.
 */
public class EntityColumnInfo implements EntityItemColumn {

	private String name;
	private String nativeType;
	private String runtimeType;
	private String spectrumType;

	/**
	 * Leaves all four fields null, so the EntityItemColumn getters return null until the setters
	 * are called.
	 */
	public EntityColumnInfo() {
	}

	/**
	 * The arguments are all Strings, taken in the order name, native, runtime and spectrum type,
	 * so swapping two of them still compiles.
	 */
	public EntityColumnInfo(String name, String nativeType, String runtimeType, String spectrumType) {
		this.name = name;
		this.nativeType = nativeType;
		this.runtimeType = runtimeType;
		this.spectrumType = spectrumType;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getNativeType() {
		return nativeType;
	}

	public void setNativeType(String nativeType) {
		this.nativeType = nativeType;
	}

	@Override
	public String getRuntimeType() {
		return runtimeType;
	}

	public void setRuntimeType(String runtimeType) {
		this.runtimeType = runtimeType;
	}

	@Override
	public String getSpectrumType() {
		return spectrumType;
	}

	public void setSpectrumType(String spectrumType) {
		this.spectrumType = spectrumType;
	}
}
