/*
 * Descriptor for an object-kind structure with a fixed number of named elements. addElement
 * registers the elements in order. After the last one is added, it builds the name-to-index map
 * that getElementIndex and names() read. Element descriptors, type parameters and the hash code
 * come from lazy values, and equals compares the serial name, the type parameters and each element
 * descriptor's serial name and kind.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SerialDescriptorImpl implements ElementList, SetBacked {

  public final String serialName;
  /**
   * -1 means no element has been added yet; addElement increments it before writing, so the first
   * element goes to index 0.
   */
  public int pos;
  public final int elementsCount;
  public final List<Annotation>[] annotations;
  public final String [] names;
  public final boolean[] optionalFlags;
  public Map<String, Integer> indices;
  public final ChildSerializerProvider<?> generatedSerializer;
  public final LazyValue typeParameters;
  public final LazyValue hashCodeValue;
  public final LazyValue elementDescriptors;

  public SerialDescriptorImpl(String serialName, ChildSerializerProvider<?> childSerializerProvider, int elementsCount) {
    pos = -1;
    this.serialName = serialName;
    generatedSerializer = childSerializerProvider;
    this.elementsCount = elementsCount;
    String[] names = new String[elementsCount];
    for (int i = 0; i < names.length; i++)
      names[i] = "[UNINITIALIZED]";
    this.names = names;
    annotations = new List[this.elementsCount];
    optionalFlags = new boolean[this.elementsCount];
    // Stays empty until the last element is added, so before that getElementIndex returns -3 for
    // every name and names() is empty.
    indices = EmptyMaps.EMPTY;
    elementDescriptors = HttpClientFactory.lazy(new ElementDescriptorsFactory(this, 1));
    typeParameters = HttpClientFactory.lazy(new EmptyTypeParamsFactory());
    hashCodeValue = HttpClientFactory.lazy(new HashCodeFactory(this, 0));
  }

  @Override
  public final String getSerialName() {
    return this.serialName;
  }

  @Override
  public final ElementList getElementDescriptor(int i) {
    return ((ResolvedValue[]) elementDescriptors.getValue())[i].descriptor();
  }

  @Override
  public final int getElementIndex(String name) {
    Integer ret = indices.get(name);
    // -3 is returned for any name that is not in the map.
    return ret != null ? ret : -3;
  }

  @Override
  public final String getElementName(int i) {
    String name = names[i];
    return name;
  }

  @Override
  public final int getElementsCount() {
    return this.elementsCount;
  }

  @Override
  public final boolean isElementOptional(int i) {
    return this.optionalFlags[i];
  }

  @Override
  public final SerialKind getKind() {
    return StructureKinds.OBJECT.INSTANCE;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    // The class check lets the typeParameters cast below succeed for the other object.
    if (!(other instanceof SerialDescriptorImpl)) return false;
    ElementList o = (ElementList) other;
    if (!this.getSerialName().equals(o.getSerialName()) || !Arrays.equals((ElementList[]) this.typeParameters.getValue(), (ElementList[]) ((SerialDescriptorImpl)other).typeParameters.getValue()))
      return false;
    int size1 = o.getElementsCount();
    if (elementsCount != size1)
      return false;

    int i = 0;
    while (i < elementsCount) {
      // Elements are compared only by their descriptors' serial names and kinds; element names and
      // optional flags do not take part.
      if (!Checks.areEqual(this.getElementDescriptor(i).getSerialName(), o.getElementDescriptor(i).getSerialName()) || !Checks.areEqual(this.getElementDescriptor(i).getKind(), o.getElementDescriptor(i).getKind()))
        return false;
      i++;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return ((Number) this.hashCodeValue.getValue()).intValue();
  }

  @Override
  public final String toString() {
    // Renders the serial name followed by the printed elements in parentheses, separated by ", ".
    return CollectionUtilsKt.joinToStringWithDefaults(IntRanges.of(0, elementsCount), ", ", serialName + '(', ")", new ElementPrinter(this, 2), 24);
  }

  @Override
  public final List<Annotation> getElementAnnotations(int i) {
    List<Annotation> list = annotations[i];
    // A slot with no annotations gives the shared empty list, never null.
    return list != null ? list : EmptyLists.EMPTY;
  }

  @Override
  public final boolean isNullable() {
    return false;
  }

  @Override
  public final Set<String> names() {
    return this.indices.keySet();
  }

  @Override
  public final List<Annotation> getAnnotations() {
    return EmptyLists.EMPTY;
  }

  @Override
  public boolean isInline() {
    return false;
  }

  /**
   * Must be called once for each element, in order. For elementsCount 2, the first call writes
   * index 0 and the second writes index 1 and builds the map. A third call writes past the arrays
   * and throws ArrayIndexOutOfBoundsException.
   */
  public final void addElement(String name, boolean isOptional) {
    int pos1 = pos + 1;
    pos = pos1;
    names[pos1] = name;
    optionalFlags[pos] = isOptional;
    // Clears any annotations in this slot.
    annotations[pos] = null;
    int pos2 = pos;
    String [] names = this.names;
    // once the last element is added, build the name-to-index lookup
    if (pos2 == elementsCount - 1) {
      HashMap<String, Integer> nameInt = new HashMap<>();
      for (int i = 0; i < names.length; i++) {
        // With duplicate names the later index wins, since put overwrites: names a and a map a to
        // 1.
        nameInt.put(names[i], i);
      }
      indices = nameInt;
    }
  }
}
