/*
 * Base for method handlers whose matched method name is fixed at construction.
 */
package com.seltatra.gaia.binderhook;

abstract class NamedHandler implements MethodHandler {
    private String name;

    public NamedHandler(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

}
