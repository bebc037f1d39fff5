/*
 * Builds a nested, brace-delimited text configuration from dotted keys. Each set call walks or
 * creates the section path named by the key's leading parts and stores the value under the key's
 * last part. build then writes the tree recursively: in each node, values come first and child
 * sections after, both in insertion order. Values are quoted and escaped, and a null value is
 * written as a bare "key=" line.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

class ConfigBuilder {
    private final ConfigNode root = new ConfigNode();

    private class ConfigNode {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        LinkedHashMap<String, ConfigNode> children = new LinkedHashMap<>();
    }

    /**
     * Returns the node at path and creates any missing sections on the way; an empty path returns
     * root.
     */
    private ConfigNode getOrCreateNode(String[] path) {
        ConfigNode node = root;
        for (String section : path) {
            ConfigNode child = node.children.get(section);
            if (child == null) {
                child = new ConfigNode();
                node.children.put(section, child);
            }
            node = child;
        }
        return node;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added in front of a
     * quote is not doubled again; for example, a"b becomes a\"b.
     */
    private String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * For set("a.b", "x") alone, this writes three lines: a {, then b="x", then }.
     */
    private void appendNode(ConfigNode node, StringBuilder result) {
        for (Map.Entry<String, String> entry : node.values.entrySet()) {
            result.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                result.append("\"").append(escape(entry.getValue())).append("\"");
            }
            result.append('\n');
        }
        for (Map.Entry<String, ConfigNode> entry : node.children.entrySet()) {
            result.append(entry.getKey()).append(" {\n");
            appendNode(entry.getValue(), result);
            result.append("}\n");
        }
    }

    public ConfigBuilder setBoolean(String key, Boolean value) {
        set(key, value == null ? null : value ? "1" : "0");
        return this;
    }

    public ConfigBuilder setInteger(String key, Integer value) {
        set(key, value == null  ? null : value.toString());
        return this;
    }

    public ConfigBuilder set(String key, String value) {
        // A null key, or a key containing #, a brace, =, a quote, a newline, a tab or a space, is
        // ignored without error.
        Pattern pattern = Pattern.compile("[^#{}=\"\\n\\t ]+");
        if (key != null && pattern.matcher(key).matches()) {
            // dotted keys are nested into sections
            String[] parts = key.split("\\.");
            ConfigNode node = getOrCreateNode(Arrays.copyOfRange(parts, 0, parts.length - 1));
            node.values.put(parts[parts.length - 1], value);
        }
        return this;
    }

    public String build() {
        StringBuilder result = new StringBuilder();
        appendNode(root, result);
        return result.toString();
    }
}
