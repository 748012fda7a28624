package com.intellij.cidr.clangd.novaBridge;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Obfuscator;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RadMockObfuscator implements Obfuscator {
  @Override
  public @NotNull String obfuscate(@NotNull String cppText) {
    // Returns the input instance itself, not a copy.
    return cppText;
  }

  @Override
  public @NotNull String obfuscatePath(@NotNull String path) {
    return path;
  }

  @Override
  public @NotNull List<String> obfuscateCommandLine(@NotNull List<String> commandLine) {
    return commandLine;
  }
}
