/*
 * Sets up a CommandLineOptions parser that collects one or more properties files given with
 * --config or -c, and then loads them through ServerProperties. The config option's action appends
 * each value to propertiesFileList. A validate action rejects an empty list, and an init action
 * passes the list to ServerProperties.init after processArgs has finished its checks.
 */
package com.melrotia.util.args;

import com.google.common.collect.Lists;
import com.melrotia.util.properties.ServerProperties;

import java.util.List;

@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public class CommandLineOptionsWithProperties
        extends CommandLineOptions {

    private final List<String> propertiesFileList = Lists.newArrayList();

    public CommandLineOptionsWithProperties(final Class<?> shellClass,
                                            final String[] argv) {
        super(shellClass, argv);

        // Required, takes one value, and is not a singleton: "-c base.props -c local.props"
        // appends both files in command line order.
        this.addCommandLineOption(new CommandLineOption(new String[]{"--config", "-c"}, true, 1, false,
                                                        new CommandLineOption.Action() {
                                                            @Override
                                                            public void assignArg(Object value) {
                                                                CommandLineOptionsWithProperties.this.getPropertiesFileList()
                                                                                                     .add((String) value);
                                                            }
                                                        }));

        this.addValidateAction(new CommandLineOption.Action() {
                                   @Override
                                   public void assignArg(Object value)
                                           throws CommandLineArgumentException {
                                       if (CommandLineOptionsWithProperties.this.getPropertiesFileList()
                                                                                .size() == 0) {
                                           throw new CommandLineArgumentException("No properties file specified.");
                                       }
                                   }
                               }
                              );

        this.addInitAction(new CommandLineOption.Action() {
                               @Override
                               public void assignArg(Object value)
                                       throws CommandLineArgumentException {
                                   // InvalidPropertiesFile is a CommandLineArgumentException, so a
                                   // file that cannot be found or read goes through processArgs's
                                   // print-and-exit handling.
                                   ServerProperties.init(CommandLineOptionsWithProperties.this.getPropertiesFileList());
                               }
                           }
                          );
    }

    // A live list that is filled while arguments are parsed; it is empty until processArgs has
    // run.
    public List<String> getPropertiesFileList() {
        return this.propertiesFileList;
    }


}
