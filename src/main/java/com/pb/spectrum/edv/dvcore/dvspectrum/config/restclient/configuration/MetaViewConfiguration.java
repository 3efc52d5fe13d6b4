/*
 * Plain holder for a meta view: its name, the tables it spans and its cache settings. It can be
 * built empty and filled through setters, or built complete through the three-argument
 * constructor, and both paths set the same three fields.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.MetaViewCacheConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.MetaViewTable;

import java.util.List;

public class MetaViewConfiguration {
	
	public MetaViewConfiguration() {		
	} 
	
	/**
	 * Stores the given list and cache configuration by reference, so later changes the caller
	 * makes to them show through this object.
	 */
	public MetaViewConfiguration(String metaViewName, List<MetaViewTable> metaViewTables,
			MetaViewCacheConfiguration metaViewCacheConfiguration) {
		this.metaViewName = metaViewName;
		this.metaViewTables = metaViewTables;
		this.metaViewCacheConfiguration = metaViewCacheConfiguration;
	}

	private String metaViewName;
	
	private List<MetaViewTable> metaViewTables;
	
	private MetaViewCacheConfiguration metaViewCacheConfiguration;

	public String getMetaViewName() {
		return metaViewName;
	}

	public void setMetaViewName(String metaViewName) {
		this.metaViewName = metaViewName;
	}

	public List<MetaViewTable> getMetaViewTables() {
		return metaViewTables;
	}

	public void setMetaViewTables(List<MetaViewTable> metaViewTables) {
		this.metaViewTables = metaViewTables;
	}

	public MetaViewCacheConfiguration getMetaViewCacheConfiguration() {
		return metaViewCacheConfiguration;
	}

	public void setMetaViewCacheConfiguration(MetaViewCacheConfiguration metaViewCacheConfiguration) {
		this.metaViewCacheConfiguration = metaViewCacheConfiguration;
	}
}
