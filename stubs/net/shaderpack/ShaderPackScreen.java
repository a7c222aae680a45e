// Stand-in for the shader pack mod's options screen.
package net.shaderpack;

import net.minecraft.class_437;

public class ShaderPackScreen extends class_437 {
}
