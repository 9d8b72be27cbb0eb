// Stand-in for NeoForge's IQuadTransformer (host interface, not the real loader): int offsets into a baked quad's
// vertex data (BLOCK format: position xyz, colour, uv0, uv2, normal = 8 ints per vertex).
package net.neoforged.neoforge.client.model;

public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int UV0 = 4;
}
