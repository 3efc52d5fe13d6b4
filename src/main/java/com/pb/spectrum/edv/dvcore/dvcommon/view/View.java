package com.pb.spectrum.edv.dvcore.dvcommon.view;

/**
 * A named view over data: a base view or a mapping of a model
 */
public abstract class View {

    private String name;

    protected View() {
    }

    protected View(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
